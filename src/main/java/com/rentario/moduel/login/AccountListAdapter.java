/*
 * Backs the login dialog's saved-account dropdown directly with the caller's list, so row n shows
 * accounts.get(n). setFilter marks the row whose account equals the typed text. Each row's delete
 * icon removes that account from the shared list and from UserDatabase, refreshes the rows, and
 * tells the listener whether the list is now empty.
 */
package com.rentario.moduel.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentario.core.UserDatabase;
import com.rentario.util.ResourceUtils;

import java.util.List;

/**
 * 登录框下拉的已保存账号列表, 行的顺序与列表相同; 删除会同时改动传入的列表和数据库.
 */
public class AccountListAdapter extends BaseAdapter {

    public interface OnAccountActionListener {
        /*isEmpty: 删除后列表为空*/
        void onAccountAction(String account, boolean isEmpty);
    }

    private final Activity activity;
    private final List<LoginAccount> accounts;
    private final OnAccountActionListener listener;
    /**
     * Null until setFilter is called; while null, no row shows the dot.
     */
    private String filter;

    public AccountListAdapter(Activity activity, List<LoginAccount> accounts, OnAccountActionListener listener) {
        this.activity = activity;
        this.accounts = accounts;
        this.listener = listener;
    }

    /*与 text 相同的账号显示选中标记*/
    public void setFilter(String text) {
        this.filter = text;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, but getItem and removeAccount still assume a non-null list.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids of later rows shift down by one after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the text, dot and click listener are all set again on every
        // bind, so nothing carries over from the row's previous position.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    ResourceUtils.getLayoutId(activity, "ch_dialog_login_pop_item"), parent, false);
        }
        final String account = accounts.get(position).account;
        ImageView dot = (ImageView) convertView.findViewById(ResourceUtils.getIdId(activity, "ch_list_dot"));
        TextView name = (TextView) convertView.findViewById(ResourceUtils.getIdId(activity, "ch_list_username"));
        ImageView delete = (ImageView) convertView.findViewById(ResourceUtils.getIdId(activity, "ch_list_delete"));
        name.setText(account);
        // The match is exact and case-sensitive: with filter "abc" only the row "abc" shows the
        // dot, not "ABC" or "abcd". INVISIBLE keeps the dot's space in the layout.
        dot.setVisibility(account != null && account.equals(filter) ? View.VISIBLE : View.INVISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account string is captured rather than the position, so a click after the
                // list has changed still targets the same name.
                removeAccount(account);
            }
        });
        return convertView;
    }

    private void removeAccount(String account) {
        // Only the first entry with that name is removed: ["a","a"] becomes ["a"] after one click.
        // UserDatabase.deleteUser is called even when no list entry matched.
        for (int i = 0; i < accounts.size(); i++) {
            if (account.equals(accounts.get(i).account)) {
                accounts.remove(i);
                break;
            }
        }
        UserDatabase.deleteUser(activity, account);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onAccountAction(account, accounts.isEmpty());
        }
    }
}
