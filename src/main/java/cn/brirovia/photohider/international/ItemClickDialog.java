/*
 * Wraps a full-height dialog that lists the given option strings and passes row clicks to a
 * listener the owner sets, where the clicked position is the index into the array passed in.
 */
package cn.brirovia.photohider.international;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ItemClickDialog extends Dialog {
	private ListView ope;

	public ItemClickDialog(Context context, String[] data) {
		super(context, R.style.FullHeightDialog);
		setContentView(R.layout.item_click_dialog);
		ope = (ListView) findViewById(R.id.lv_ope);
		ope.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_expandable_list_item_1, data));
	}

	public void setOnDialogItemClickListener(AdapterView.OnItemClickListener listener) {
		ope.setOnItemClickListener(listener);
	}
}
