/*
 * Binds BianMinItem entries to item_pic_title rows, each with a name and an icon resource, and
 * optionally a checkbox whose state is written back into the item. setIsShowCheckBos switches
 * checkbox mode, which affects rows bound afterwards.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.BianMinItem;

import java.util.List;

public class BianMingAdapter extends CommonAdapter<BianMinItem> {
	boolean isShowCheckBox = false;

	public BianMingAdapter(Context context, List<BianMinItem> datas) {
		super(context, datas, R.layout.item_pic_title);
	}

	@Override
	public void convert(ViewHolder holder, final BianMinItem item, int position) {
		holder.setText(R.id.tv_name, item.getName());
		holder.setImageResource(R.id.iv_icon, item.getIconRes());
		// When checkbox mode is off, the checkbox visibility is not touched, so it keeps the
		// layout default or whatever a reused row last set.
		if(isShowCheckBox){
			final CheckBox checkBox = holder.getView(R.id.checkbox);
			holder.setVisible(R.id.checkbox, View.VISIBLE);
			checkBox.setChecked(item.isCheck());
			// Each click copies the checkbox's new state into the item. The next bind restores it
			// through setChecked, so the choice survives row reuse.
			holder.setOnClickListener(R.id.checkbox, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setIsCheck(checkBox.isChecked());
				}
			});
		}
		
	}

	public void setIsShowCheckBos(boolean isShowCheckBox){
		this.isShowCheckBox = isShowCheckBox;
	}
}
