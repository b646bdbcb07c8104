/*
 * Hosts the app's main screen: a bottom navigation bar that swaps one fragment at a time into a
 * single container, starting with the main menu. The `selected` field records which tab is
 * showing, so tapping the current tab again does nothing. Before switching tabs, and again in
 * onStop and onDestroy, it sets the static ChatFragment.running_chat flag to false. Pressing back
 * opens a confirmation dialog instead of closing the screen directly.
 */
package com.brisato.t_bayarcell.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.brisato.t_bayarcell.Fragment.ChatFragment;
import com.brisato.t_bayarcell.Fragment.MainMenuFragment;
import com.brisato.t_bayarcell.Fragment.UserFragment;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Tab.TabHistoryFragment;

public class BerandaActivity extends AppCompatActivity {

    Context context;

    /**
     * Tab currently shown: 0 home, 2 history, 3 user, 4 chat. It starts at 0 to match the
     * MainMenuFragment loaded in onCreate.
     */
    int selected = 0;
    BottomNavigationView navigation;
    int success;
    private String TAG = BerandaActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beranda);

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // The listener is a field initializer, so it already exists when onCreate runs.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        context = this;

        // Loaded unconditionally, which matches the initial value of selected.
        loadFragment(new MainMenuFragment());
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each branch sets running_chat to false before replacing the fragment, then records
            // the new tab. For example, tapping history twice: the first tap loads
            // TabHistoryFragment and sets selected to 2, and the second tap sees 2 and only
            // returns true.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    if (selected != 0) {
                        ChatFragment.running_chat =false;
                        loadFragment(new MainMenuFragment());
                        selected = 0;
                    }
                    return true;
                case R.id.navigation_history:
                    if (selected != 2) {
                        ChatFragment.running_chat =false;
                        loadFragment(new TabHistoryFragment());
                        selected = 2;
                    }
                    return true;
                case R.id.navigation_user:
                    if (selected != 3) {
                        ChatFragment.running_chat =false;
                        loadFragment(new UserFragment());
                        selected = 3;
                    }
                    return true;
                case R.id.navigation_komplain:
                    if (selected != 4) {
                        ChatFragment.running_chat =false;
                        loadFragment(new ChatFragment());
                        selected = 4;
                    }
                    return true;
            }
            // Returning false for an unknown item id leaves that item not shown as selected.
            return false;
        }
    };

    /**
     * replace removes whatever fragment is in the container, and the commit is applied
     * asynchronously. A null fragment changes nothing and returns false. Callers ignore the
     * result.
     */
    private boolean loadFragment(Fragment fragment) {
        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.Fr_NavBottom_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is not called, so the activity closes only through the
        // dialog's first button.
        showmessage("Konfirmasi", "Tutup Aplikasi ?");
    }

    private void showmessage(String title, String pesan) {

        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        // Touching outside the dialog does not close it. The first button dismisses the dialog and
        // finishes the activity; the second button only dismisses it.
        dialogBuilder
                .withTitle(title)
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessage(pesan)
                .withMessageColor("#FFFFFF")
                .withDialogColor(getResources().getColor(R.color.colorPrimary))
                .withIcon(getResources().getDrawable(R.drawable.logo))
                .withDuration(700)
                .withEffect(Effectstype.RotateBottom)
                .withButton1Text("Tutup")
                .withButton2Text("Batal")
                .isCancelableOnTouchOutside(false)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        // The dialog is dismissed first so its window is not left attached to the
                        // finishing activity.
                        finish();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .show();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag here as well as in onDestroy also covers the activity going to the
        // background without being destroyed.
        ChatFragment.running_chat =false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatFragment.running_chat =false;
    }
}//end class
