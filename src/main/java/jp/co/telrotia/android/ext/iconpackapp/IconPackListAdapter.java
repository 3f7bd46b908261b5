/*
 * Feeds IconPackListItem objects from the owning list activity into a list view, each row being a
 * TextView with an optional left icon. The items come once from makeInitialListItems at
 * construction and are stored as returned. The row layout is chosen by name, with a platform
 * layout as fallback.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * リストデータ表示のためのアダプタです。
 */
final class IconPackListAdapter extends BaseAdapter {
    
    /** リストアクティビティ (コンストラクタで指定)。 */
    private AbstractListIconPackActivity activity;
    
    /** 配置 (コンストラクタで指定)。 */
    private LayoutInflater inflater;
    
    /** アイテムレイアウトID (コンストラクタで指定)。 */
    private int itemLayoutId;
    
    /** アイテムリスト (コンストラクタで指定)。 */
    protected List items;
    
    /**
     * アダプタを構築します。
     * 
     * @param act 呼び出し元アクティビティ
     */
    IconPackListAdapter(final AbstractListIconPackActivity act) {
        activity = act;
        
        inflater = (LayoutInflater)
            act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // アイテムリソースID取得 (未定義の場合は標準レイアウト)
        final String packageName = act.getPackageName();
        final Resources res = act.resources;
        final int item2Id = res.getIdentifier(
            "iconpack_list_item_2",
            "layout",
            packageName);
        // Uses android.R.layout.activity_list_item when iconpack_list_item_2 is not defined, i.e.
        // getIdentifier returned 0.
        itemLayoutId = item2Id == 0
            ? android.R.layout.activity_list_item
            : item2Id;
        
        items = act.makeInitialListItems();
    }
    
    /**
     * 指定したインデックスのアイコンパックリストアイテムを取得します。
     * 
     * @param position インデックス
     * @return アイコンパックリストアイテム
     */
    public final IconPackListItem getListItem(final int position) {
        // Returns null when there is no list; an out-of-range position throws from List.get.
        return items == null ? null : (IconPackListItem)items.get(position);
    }
    
    /** {@inheritDoc} */
    @Override
    public final int getCount() {
        // A null list reads as empty, so the view shows no rows.
        return items != null ? items.size() : 0;
    }
    
    /** {@inheritDoc} */
    @Override
    public final Object getItem(final int position) {
        // Returns the position itself, boxed, not the item; use getListItem for the data.
        return position;
    }
    
    /** {@inheritDoc} */
    @Override
    public final long getItemId(final int position) {
        return position;
    }
    
    /** {@inheritDoc} */
    @Override
    public final View getView(
        final int position, final View convertView, final ViewGroup parent)
    {
        final View ret;
        // Reuses the recycled view when given, otherwise inflates without attaching, since the
        // list attaches the row itself.
        if (convertView == null) {
            ret = inflater.inflate(itemLayoutId, parent, false);
        } else {
            ret = convertView;
        }
        
        final IconPackListItem item = (IconPackListItem)items.get(position);
        ret.setClickable(item.clickable);
        // The cast requires the row view itself to be a TextView.
        final TextView text = (TextView)ret;
        text.setText(item.text);
        // With no icon, the drawable a recycled view had from its previous item is cleared.
        if (item.icon != null) {
            text.setCompoundDrawablesWithIntrinsicBounds(
                item.icon, null, null, null);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // クリック可能なビューはリストのクリックを受け取らないため反転して設定
        ret.setClickable(!item.clickable);
        return ret;
    }
    
}
