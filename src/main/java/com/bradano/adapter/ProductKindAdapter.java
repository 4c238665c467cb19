/*
 * Feeds an ExpandableListView with product kinds as groups and their sub-kinds as children.
 * Counts, items and views index the constructor's list by group position, then the group's
 * sub-kind list by child position. A null sub-kind list counts as no children. Views are recycled
 * without a holder, so child views are looked up on every bind.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bradano.entity.ProductKind;
import com.bradano.keluoli.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Product kinds as groups (R.layout.product_kind_item, with its own +/- indicator) and their
 * child kinds as children (R.layout.product_kind_list_item).
 */
public class ProductKindAdapter extends BaseExpandableListAdapter {
	private Context context;
	List<ProductKind> list = new ArrayList<ProductKind>();
	public ProductKindAdapter(Context context, List<ProductKind> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is null-safe; getChild and getChildView read the sub-kind list directly and
		// rely on being asked only for child positions below this count.
		return list.get(groupPosition).getProductKindLists() == null ? 0
				: list.get(groupPosition).getProductKindLists().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getProductKindLists().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups and all ids are positions, which is why hasStableIds
		// returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every sub-kind row can be clicked.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The arrow text is empty for a group with no children, "-" when it is expanded and "+"
		// when it is collapsed, so a childless group shows no indicator.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_kind_item, null);
		}
		((TextView) convertView.findViewById(R.id.product_kind_item_title)).setText(list.get(groupPosition).getName());
		((TextView) convertView.findViewById(R.id.product_kind_item_arrow)).setText(
				getChildrenCount(groupPosition) == 0 ? "" : isExpanded ? "-" : "+");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_kind_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.product_kind_list_item_title)).setText(
				list.get(groupPosition).getProductKindLists().get(childPosition).getName());
		return convertView;
	}
}
