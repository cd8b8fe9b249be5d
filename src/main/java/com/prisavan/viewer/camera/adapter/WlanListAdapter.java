/*
 * Shows each WlanSearchBean in cidList as a row with its name, or a default device name when the
 * name is empty, and a cid label; tapping a row's config button opens WlanAddActivity for that
 * cid. addData supplies the list that getCount and getView read, so it must be called before the
 * adapter is attached. Rows are recycled through a ViewHolder kept in the view's tag, and each
 * row's click listener is stored under the button id so getView can point it at the current
 * position.
 */
package com.prisavan.viewer.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.viewer.camera.WlanAddActivity;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.viewtools.BitmapCache;
import com.galdaDor.AvsBean;
import com.galdaDor.WlanSearchBean;

import java.util.ArrayList;
import java.util.List;

public class WlanListAdapter extends BaseAdapter {

    /**
     * Replaced by cIdOperation.addList() each time a config button is tapped; nothing else in this
     * class reads it.
     */
    public List<AvsBean> mData = new ArrayList<AvsBean>(0);

    private CIdOperationToDb cIdOperation;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Set only through addData, and getCount and getView read it with no null check.
     */
    public List<WlanSearchBean> cidList;

    public WlanListAdapter(Activity context, CIdOperationToDb cidOperation) {
        this.context = context;
        this.cIdOperation = cidOperation;
        // The returned instance is not kept.
        BitmapCache.getInstance();
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.cidList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean, so callers that need the data read
        // cidList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.find_wlan_list_item, null);
            vh = new ViewHolder();
            vh.wlan_search_cell_camera = (ImageView) view.findViewById(R.id.find_wlan_camera);
            vh.name = ((TextView) view.findViewById(R.id.cloud_avs_name));
            vh.cid = ((TextView) view.findViewById(R.id.cloud_avs_cid));
            vh.btn = (Button) view.findViewById(R.id.config_btn);
            view.setTag(vh);
            // The listener is stored as a keyed tag under the button's id so the recycled branch
            // below can find it again; setTag(int, Object) requires a resource id as the key.
            MyOnClickListener mlistener = new MyOnClickListener();
            mlistener.setPosition(position);
            vh.btn.setOnClickListener(mlistener);
            view.setTag(vh.btn.getId(), mlistener);
        } else {
            vh = (ViewHolder) view.getTag();
            MyOnClickListener mlistener = (MyOnClickListener) view.getTag(vh.btn.getId());
            // Recycled rows keep their listener, so point it at the current row
            if (mlistener != null) {
                mlistener.setPosition(position);
            }
        }
        WlanSearchBean cBean = cidList.get(position);
        String tempName = cBean.getName();
        if (CommonUtil.isEmpty(tempName)) {
            tempName = this.context.getResources().getString(R.string.default_new_device_name);
        }
        vh.name.setText(tempName);
        // The label resource and the cid are joined directly, with no separator added here.
        vh.cid.setText(this.context.getResources().getString(R.string.connecting_controller_server_cid_label)
                + cidList.get(position).getCid());
        return view;
    }

    public void addData(List<WlanSearchBean> cidList) {
        this.cidList = cidList;
    }

    class MyOnClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.config_btn:
                    // mData is refreshed before the new screen starts, and the position last set
                    // by getView decides which cid goes into the "cid" extra.
                    mData = cIdOperation.addList();
                    // The Activity casts hold because the constructor takes an Activity; the
                    // result returns to that activity with request code 0.
                    Intent intent = new Intent(context, WlanAddActivity.class);
                    intent.putExtra("cid", cidList.get(position).getCid());
                    ((Activity) context).startActivityForResult(intent, 0);
                    ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, 0);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Caches the row's views so a recycled row skips findViewById; the image view is looked up but
     * never set in getView.
     */
    final class ViewHolder {
        public Button btn;
        public TextView cid;
        public TextView name;
        public ImageView wlan_search_cell_camera;
    }
}
