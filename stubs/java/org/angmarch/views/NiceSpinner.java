// Stand-in for the NiceSpinner library (org.angmarch.views), written from this app's callers.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

/** A TextView showing the chosen item of its adapter; a click opens the list of items. */
public class NiceSpinner extends TextView {

    private ListAdapter adapter;
    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        selectedIndex = 0;
        setText(adapter.getCount() > 0 ? String.valueOf(adapter.getItem(0)) : "");
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private void showList() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // The real NiceSpinner shows the items in a popup list under the view, not in a dialog,
        // and also draws a dropdown arrow, which this stub never does.
        new AlertDialog.Builder(getContext())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        setText(String.valueOf(adapter.getItem(which)));
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(((AlertDialog) dialog).getListView(),
                                    NiceSpinner.this, which, adapter.getItemId(which));
                        }
                    }
                })
                .show();
    }
}
