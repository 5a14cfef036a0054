/*
 * Lets the user pick goods by hand from a list grouped by their belong value, then returns the
 * picks to the calling screen. onCreate loads every Thing through AppDataBaseUtil once, builds
 * group names and a parallel list of per-group Things, and gives both to ShouDongAddAdapter. The
 * finish button sends ShouDongAddAdapter.getSelectedThing() back as select_data with result code
 * 1.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.ShouDongAddAdapter;
import com.mivetia.www.shangjia.bean.Thing;
import com.mivetia.www.shangjia.utils.AppDataBaseUtil;
import com.mivetia.www.shangjia.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ShouDongAddActivity extends BaseActivity implements View.OnClickListener ,ExpandableListView.OnChildClickListener{
    private ImageView shouDongAdd_iv_back;
    private ExpandableListView shouDongAdd_elv;
    private Button shouDongAdd_btn_finish;
    private List<Thing> thingList;
    private AppDataBaseUtil dataBaseUtil;
    private ArrayList<String> gData;
    private ArrayList<List<Thing>> tData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoudongadd_layout);
        // initData reads dataBaseUtil and shouDongAdd_elv, so initView and findView must already
        // have run when this line executes. The list is loaded only here and is not refreshed on
        // resume.
        initData();
    }

    private void initData() {
        thingList = dataBaseUtil.getThing();
        prepareData();
    }

    @Override
    protected void findView() {
        shouDongAdd_iv_back = (ImageView) findViewById(R.id.shoudongadd_layout_iv_back);
        shouDongAdd_elv = (ExpandableListView) findViewById(R.id.shoudongadd_layout_elv);
        shouDongAdd_btn_finish = (Button) findViewById(R.id.shoudongadd_layout_btm_finish);
    }

    @Override
    protected void initView() {
        dataBaseUtil = AppDataBaseUtil.getInstance(MyApplication.getContext());
    }
    private void prepareData() {
        gData = new ArrayList<>();
        tData = new ArrayList<>();
        // A null result from getThing leaves both lists empty, so the adapter shows no groups.
        if(thingList != null){
            for (int i = 0 ; i < thingList.size() ; i++){
                gData.add(thingList.get(i).getBelong());

            }
        }
        gData =(ArrayList<String>) Util.removeDeuplicate(gData);
        if(gData.size() != 0){
            for (int i = 0 ; i<gData.size() ;i++){
                // One query per group name, appended in gData order so tData entry i holds the
                // Things of group i.
                List<Thing> lData = dataBaseUtil.getThing(gData.get(i));
                tData.add(lData);
            }
        }
        ShouDongAddAdapter shouDongAddAdapter = new ShouDongAddAdapter(gData ,tData);
        shouDongAdd_elv.setAdapter(shouDongAddAdapter);
    }
    @Override
    protected void setOnClick() {
        shouDongAdd_iv_back.setOnClickListener(this);
        shouDongAdd_btn_finish.setOnClickListener(this);
        shouDongAdd_elv.setOnChildClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shoudongadd_layout_iv_back:
                finish();
                break;
            case R.id.shoudongadd_layout_btm_finish:
                Intent intent_data = new Intent();
                Bundle bundle = new Bundle();
                // The selection comes from a static method on the adapter class, so it reflects
                // what that class currently holds, not state kept in this activity.
                bundle.putSerializable("select_data", ShouDongAddAdapter.getSelectedThing());
                intent_data.putExtras(bundle);
                // The caller receives result code 1 and select_data; the back button finishes
                // without setting any result.
                setResult(1 ,intent_data);
                finish();
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves child taps to the list and adapter; this activity adds no
        // handling of its own.
        return false;
    }
}
