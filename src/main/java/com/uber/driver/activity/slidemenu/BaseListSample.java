/*
 * Builds a sliding side menu for an activity. It attaches an overlay drawer and fills the drawer's
 * list with a header and three fixed entries. It then inserts entries fetched from the
 * queryHomeMenu cloud function and remembers the highlighted row across recreation. Subclasses
 * choose the drawer side and drag mode and decide what a tapped entry does; a tap updates the
 * highlight before the position and its HomeSet are handed to them. The drawer's list adapter is
 * built on the shared homeSets list, so a change to it shows only after the adapter is notified.
 */
package com.uber.driver.activity.slidemenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.uber.driver.R;
import com.uber.driver.activity.BaseActivity;
import com.uber.driver.model.HomeSet;
import com.uber.driver.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONObject;

public abstract class BaseListSample extends BaseActivity implements MenuAdapter.MenuListener {

    /**
     * Bundle key under which the highlighted row index survives activity recreation.
     */
    private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.LeftDrawerSample.activePosition";

    protected MenuDrawer mMenuDrawer;

    protected MenuAdapter mAdapter;
    protected ListView mList;

    TextView versionTextView;

    /**
     * Index of the highlighted menu row; starts at 0, is restored from saved state and changes on
     * each tap.
     */
    private int mActivePosition = 0;
    /**
     * Backs the adapter directly, so entries added here, including those the cloud callback adds
     * later, appear once notifyDataSetChanged runs.
     */
    List<HomeSet> homeSets;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        if (inState != null) {
            mActivePosition = inState.getInt(STATE_ACTIVE_POSITION);
        }
        homeSets = new ArrayList<HomeSet>();
        // The drawer exists once this call returns, so subclasses can set its content view after
        // super.onCreate.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, getDrawerPosition(), getDragMode());
        // Fills homeSets before the adapter is built; the cloud entries arrive later through the
        // callback in initMenu.
        initMenu();

        View v = LayoutInflater.from(this).inflate(R.layout.menu_list, null);
        mList = (ListView)v.findViewById(R.id.menu_list);
        versionTextView = (TextView)v.findViewById(R.id.version_textview);
        // Shows a label with the installed version name from AppUtil.
        versionTextView.setText("测试版v" + AppUtil.getVersionName(this));

        mAdapter = new MenuAdapter(this, 0, homeSets);
        mAdapter.setListener(this);
        // Restores the highlight saved in onSaveInstanceState, or row 0 on a fresh start.
        mAdapter.setActivePosition(mActivePosition);
        mList.setAdapter(mAdapter);
        mList.setBackgroundColor(getResources().getColor(R.color.black));
        mList.setDividerHeight(0);
        mList.setOnItemClickListener(mItemClickListener);

        mMenuDrawer.setMenuView(v);
    }

    /**
     * Adds the header row and three fixed entries whose InorOut codes (user_center,
     * reset_password, quit) are what subclasses switch on.
     */
    private void initFixedMenu(){
        homeSets.add(new Category("Menu"));
        HomeSet userCenter = new HomeSet();
        userCenter.setHomeName("个人中心");
        userCenter.setInorOut("user_center");
        homeSets.add(userCenter);

        HomeSet resetPW = new HomeSet();
        resetPW.setHomeName("修改密码");
        resetPW.setInorOut("reset_password");
        homeSets.add(resetPW);

        HomeSet quitSet = new HomeSet();
        quitSet.setHomeName("退出");
        quitSet.setInorOut("quit");
        homeSets.add(quitSet);
    }

    /**
     * Cloud entries are inserted from index 2 on, between user center and reset password: with two
     * results, [header, user center, reset password, quit] becomes [header, user center, r0, r1,
     * reset password, quit].
     */
    private void initMenu(){
        initFixedMenu();

        Map<String, Object> params = new HashMap<String, Object>();
        AVCloud.callFunctionInBackground("queryHomeMenu", params,
                new FunctionCallback<ArrayList<HashMap<String, String>>>() {
                    @Override public void done(ArrayList<HashMap<String, String>> results, AVException e) {
                        // On error the menu keeps only the fixed entries and the exception is not
                        // reported.
                        if (e == null) {

                            if(results != null && results.size() > 0){
                                for(int i=0;i<results.size();i++){
                                    // Each result map is serialised to a JSON string and parsed
                                    // into a HomeSet.
                                    HomeSet set = HomeSet.getInstanceFromJSON(new JSONObject(results.get(i)).toString());
                                    homeSets.add(i+2,set);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
        );
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
    }

    @Override
    public void onActiveViewChanged(View v) {
        mMenuDrawer.setActiveView(v, mActivePosition);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mActivePosition = position;
            mMenuDrawer.setActiveView(view, position);
            mAdapter.setActivePosition(position);

            onMenuItemClicked(position, mAdapter.getItem(position));
        }

    };

    protected abstract Position getDrawerPosition();

    protected abstract int getDragMode();

    protected abstract void onMenuItemClicked(int position, HomeSet item);
}
