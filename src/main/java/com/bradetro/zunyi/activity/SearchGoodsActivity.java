/*
 * Searches goods by keyword and shows the results in a GoodsFragment placed in ll_root. The first
 * search creates the fragment with an empty GoodsSerchAdapter and adds it. Every later search
 * reuses that fragment and only changes its URL through changeBaseUrl.
 */
package com.bradetro.zunyi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.GoodsSerchAdapter;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.fragment.GoodsFragment;
import com.bradetro.zunyi.protocol.GoodsProtocol;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import java.util.ArrayList;

public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener {

    Button bt_search;
    EditText et_search;
    GoodsFragment fragment;
    LinearLayout ll_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        setTitle_top("搜索商品");
        ll_root= (LinearLayout) findViewById(R.id.ll_root);
        et_search = (EditText) findViewById(R.id.et_search);
        bt_search = (Button) findViewById(R.id.bt_search);
        bt_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String keywords = et_search.getText().toString().trim();
        // Blank or spaces-only input is rejected before any URL is built.
        if (TextUtils.isEmpty(keywords)){
            ToastUtils.showToast(this,"请输入要搜索的商品名");
            return;
        }
        // The trimmed keywords go into SERCHGOODS unchanged through String.format.
        String url  = String.format(UrlUtils.SERCHGOODS,keywords);
        // fragment is null only until the first accepted search; reusing it afterwards keeps a
        // second fragment from being added to ll_root.
        if (fragment==null){

            CommonAdapter<Goods> adapter = new GoodsSerchAdapter(this, new ArrayList<Goods>());

            fragment = new GoodsFragment(
                    url,
                    adapter, new GoodsProtocol("搜索")
            );

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.ll_root,fragment,"serarch")
                    .commit();

        }else {

            fragment.changeBaseUrl(url);
        }
    }
}
