/*
 * Shows one product's details, fetched from the server by the id passed in the launching intent,
 * and routes the user to booking, ordering, reviews, calling or the shop. onCreate reads the
 * intent extras in init, then load_data fetches the product and init_data fills the views and
 * stores productDetail, which the click handlers read once the response has arrived. The favourite
 * button posts through collect_product, and return_data flips isCollect and its label. Every
 * request shares one tag, so onStop can cancel them and onRestart can reload.
 */
package com.bradano.keluoli;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bradano.application.UILApplication;
import com.bradano.entity.ProductDetail;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.utils.NetWorkHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：  产品详情
 */
public class ProductDetailActivity extends BaseActivity {

    @ViewInject(id = R.id.top_back, click = "clickEvent")
    ImageView top_back;
    @ViewInject(id = R.id.top_text)
    TextView top_text;
    @ViewInject(id = R.id.top_button, click = "clickEvent")
    TextView top_button;
    @ViewInject(id = R.id.product_detail_foot_button1, click = "clickEvent")
    LinearLayout product_detail_foot_button1;
    @ViewInject(id = R.id.product_detail_foot_button2, click = "clickEvent")
    LinearLayout product_detail_foot_button2;
    @ViewInject(id = R.id.product_detail_back_shop, click = "clickEvent")
    TextView product_detail_back_shop;
    @ViewInject(id = R.id.product_detail_image)
    ImageView product_detail_image;
    @ViewInject(id = R.id.product_detail_price)
    TextView product_detail_price;
    @ViewInject(id = R.id.product_detail_like)
    TextView product_detail_like;
    @ViewInject(id = R.id.product_detail_content)
    TextView product_detail_content;
    @ViewInject(id = R.id.product_detail_time)
    TextView product_detail_time;
    @ViewInject(id = R.id.product_detail_day)
    TextView product_detail_day;
    @ViewInject(id = R.id.product_detail_name)
    TextView product_detail_name;
    @ViewInject(id = R.id.product_detail_address)
    TextView product_detail_address;
    @ViewInject(id = R.id.product_detail_scope)
    TextView product_detail_scope;

    //预约
    @ViewInject(id = R.id.product_detail_yuyue_box)
    LinearLayout product_detail_yuyue_box;
    @ViewInject(id = R.id.product_detail_shangmen,click = "clickEvent")
    TextView product_detail_shangmen;
    @ViewInject(id = R.id.product_detail_daodian,click = "clickEvent")
    TextView product_detail_daodian;

    //到店
    @ViewInject(id = R.id.product_detail_normal_box)
    LinearLayout product_detail_normal_box;
    @ViewInject(id = R.id.product_detail_liji,click = "clickEvent")
    TextView product_detail_liji;

    UILApplication application;
    String id, title;
    ImageLoader imageLoader = ImageLoader.getInstance();
    String TAG = "PRODUCTDETAIL";
    /**
     * isYuyue is set when launched with target reservationdetail and isHome when launched with
     * target home. isCollect mirrors the favourite state shown on top_button; it starts false
     * until the server reports otherwise.
     */
    Boolean isYuyue = false, isHome = false, isCollect = false;
    /**
     * The reservation values stay empty, and address_id stays null, unless the launching target
     * was reservationdetail; the liji button passes them on unchanged.
     */
    String reservation_address = "", reservation_time = "", address_id;
    /**
     * Forwarded as the target extra to the booking and order screens; init replaces it with
     * reservationdetail on that path.
     */
    String target = "productdetail";
    /**
     * Null until init_data runs, so every click path that reads it checks for null first.
     */
    ProductDetail productDetail;
    String status = "", info = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        init();
        // Without a network nothing is requested, and the views keep their layout defaults.
        if (NetWorkHelper.isNetwork(this)) {
            try {
                load_data("init");
            } catch (Exception e) {
                System.out.println("Exception-" + e.toString());
            }
        }
    }

    private void init() {
        Intent intent = getIntent();
        // The target extra selects the mode. reservationdetail also copies the chosen time,
        // address and address id. home only records where the user came from, so the back-to-shop
        // button can reopen the shop.
        if (intent.hasExtra("target")) {
            if (intent.getStringExtra("target").equals("reservationdetail")) {
                reservation_time = intent.getStringExtra("time");
                reservation_address = intent.getStringExtra("address");
                address_id = intent.getStringExtra("address_id");
                target = intent.getStringExtra("target");
                isYuyue = true;
            } else if (intent.getStringExtra("target").equals("home")) {
                isHome = true;
            }
        }
        title = intent.getStringExtra("title");
        id = intent.getStringExtra("id");
        // Only one footer box is made visible: the yuyue box for the maps target only, and the
        // normal box otherwise, including on the reservation path.
        if (isYuyue) {
            product_detail_normal_box.setVisibility(View.VISIBLE);
        } else if("maps".equals(intent.getStringExtra("target"))){
			product_detail_yuyue_box.setVisibility(View.VISIBLE);
 		}else {
            product_detail_normal_box.setVisibility(View.VISIBLE);
        }
        top_text.setTextSize(16);
        top_text.setText(title);
        top_button.setVisibility(View.VISIBLE);
        top_button.setText("收藏");
        // Held for the member token, the member status and the shared request queue used below.
        application = (UILApplication) getApplicationContext();
    }

    /**
     * The type argument is not read, and both branches call the same product URL with the id
     * appended. A member with an empty token gets the request built without a method argument.
     * Otherwise a POST carries the token as a form field. Both success paths go to init_data, and
     * every outcome closes the loading dialog.
     */
    private void load_data(String type) {
        onDialogStart();
        if (application.getMember_token().equals("")) {
            StringRequest stringRequest = new StringRequest("http://shop-api.example/Member/app/GetPro.aspx?id=" + id, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    init_data(response);
                    onDialogEnd();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showToast(ProductDetailActivity.this, "加载失败");
                    System.out.println("VolleyError-" + volleyError);
                    onDialogEnd();
                }
            });
            // Tagging with TAG lets onStop cancel this request.
            application.addToRequestQueue(stringRequest, TAG);
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://shop-api.example/Member/app/GetPro.aspx?id=" + id, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    init_data(response);
                    onDialogEnd();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showToast(ProductDetailActivity.this, "加载失败");
                    System.out.println("VolleyError-" + volleyError);
                    onDialogEnd();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", application.getMember_token());
                    return map;
                }
            };
            application.addToRequestQueue(stringRequest, TAG);
        }
    }

    /**
     * The response must be a JSON object or parse throws. It is re-serialised and mapped to a
     * ProductDetail by GsonHelper.
     */
    private void init_data(String response) {
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(response).getAsJsonObject();
        productDetail = GsonHelper.getInstance().GetProductDetail(jsonObject.toString());
        imageLoader.displayImage(productDetail.getSrcdetail(), product_detail_image, UILApplication.options);
        product_detail_price.setText(productDetail.getMemberprice());
        product_detail_like.setText(productDetail.getCollectCount() + " 人喜欢");
        product_detail_content.setText(productDetail.getContent());
        product_detail_time.setText("耗时： " + productDetail.getTime());
        product_detail_day.setText("保持： " + productDetail.getDay());
        // Any InvoiceCess other than "1" greys the shangmen button. Its click handler checks the
        // same value, so the button then does nothing.
        if (!productDetail.getInvoiceCess().equals("1")) {
            product_detail_shangmen.setBackgroundResource(R.drawable.yuyue_not_color_box);
        }
        product_detail_name.setText(productDetail.getName());
        product_detail_address.setText(productDetail.getAddress());
        product_detail_scope.setText(productDetail.getDescption());
        // Only switches to the favourited state; any other value leaves isCollect and the label as
        // they are.
        if (productDetail.getIsCollect().equals("1")) {
            isCollect = true;
            top_button.setText("已收藏");
        }
    }

    public void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_button:
                // A member status of "0" is treated as not logged in. Favouriting then only shows
                // a toast, while the order buttons below open LoginActivity instead.
                if (application.getMember_status().equals("0")) {
                    showToast(ProductDetailActivity.this, "请先登录");
                } else {
                    collect_product();
                }
                break;
            case R.id.product_detail_shangmen:
                if(productDetail != null && productDetail.getInvoiceCess().equals("1")){
                    Bundle b = new Bundle();
                    b.putString("target", target);
                    b.putSerializable("list", productDetail);
                    openActivity(ReservationDetailActivity.class, b);
                }
                break;
            case R.id.product_detail_daodian:
                if (application.getMember_status().equals("0")) {
                    openActivity(LoginActivity.class);
                } else if (productDetail != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("list", productDetail);
                    b.putString("target", target);
                    openActivity(OrderConfirmActivity.class, b);
                }
                break;
            // Unlike daodian, this path also forwards the reservation time, address and address id
            // taken from the intent.
            case R.id.product_detail_liji:
                if (application.getMember_status().equals("0")) {
                    openActivity(LoginActivity.class);
                } else if (productDetail != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("list", productDetail);
                    b.putString("target", target);
                    b.putString("time", reservation_time);
                    b.putString("address", reservation_address);
                    b.putString("address_id", address_id);
                    openActivity(OrderConfirmActivity.class, b);
                }

                break;
            case R.id.product_detail_back_shop:
                // From home, it reopens the shop's product list with the shop's name and id and
                // then closes; before the product has loaded, it passes empty strings. From
                // anywhere else it just closes.
                if (isHome) {
                    Bundle b = new Bundle();
                    if (productDetail != null) {
                        b.putString("title", productDetail.getSname());
                        b.putString("id", productDetail.getShopid());
                    } else {
                        b.putString("title", "");
                        b.putString("id", "");
                    }
                    openActivity(ProductActivity.class, b);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.product_detail_foot_button1:
                // The call only happens after the user confirms in the dialog.
                creat_alert("确认现在打电话?", "确定", "取消");
                break;
            case R.id.product_detail_foot_button2:
                Bundle b = new Bundle();
                b.putString("id", id);
                openActivity(AssessActivity.class, b);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the token to the product endpoint with pid instead of id. The same request serves both
     * to add and to remove the favourite, and return_data decides which one happened from
     * isCollect.
     */
    private void collect_product() {
        onDialogStart();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://shop-api.example/Member/app/GetPro.aspx?pid=" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                return_data(response);
                onDialogEnd();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(ProductDetailActivity.this, "加载失败");
                System.out.println("VolleyError-" + volleyError);
                onDialogEnd();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", application.getMember_token());
                return map;
            }
        };
        application.addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Shows the server's info message whatever the status. Only status "1" toggles isCollect and
     * top_button's label; for example, true becomes false and the label reads 收藏. Other statuses
     * leave the state unchanged, and malformed JSON only prints a stack trace.
     */
    private void return_data(String response) {
        try {
            status = new JSONObject(response).getString("status");
            info = new JSONObject(response).getString("info");
            showToast(ProductDetailActivity.this, info);
            if (status.equals("1") && isCollect) {
                top_button.setText("收藏");
                isCollect = false;
            } else if (status.equals("1")) {
                top_button.setText("已收藏");
                isCollect = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Cancels every in-flight request tagged TAG, so no callback updates views after the
        // screen has stopped.
        application.cancelPendingRequests(TAG);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (loading_dialog != null) {// 停止时取消了未完成的请求，回来时重新加载
            load_data("init");
        }
    }

    private void creat_alert(String message, String button1, String button2) {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        alertdialog.setMessage(message);
        alertdialog.setPositiveButton(button1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (productDetail != null) {
                    // Hyphens are stripped before the tel: URI is built; for example, 0571-1234
                    // becomes tel:05711234. The CALL action places the call directly rather than
                    // opening the dialer. If the product has not loaded, the dialog simply closes.
                    Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + productDetail.getTel().replace("-", "")));
                    ProductDetailActivity.this.startActivity(phoneIntent);
                }
                dialog.cancel();
            }
        });
        alertdialog.setNegativeButton(button2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertdialog.show();
    }
}
