/*
 * Shows the stored goods grouped by their belong value in an expandable list and links to the add
 * and edit screens. On each resume it reads every Thing through AppDataBaseUtil, builds a list of
 * group names and a parallel list of per-group Things, and gives both to a new ShangPinSetAdapter.
 * A child tap looks the Thing up in the same parallel list and passes it to ShangPinEditActivity.
 * initView must have set dataBaseUtil, and findView the list view, before onResume loads data.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.ShangPinSetAdapter;
import com.mivetia.www.shangjia.bean.Thing;
import com.mivetia.www.shangjia.utils.AppDataBaseUtil;
import com.mivetia.www.shangjia.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ShangPinSetActivity extends BaseActivity implements AdapterView.OnItemLongClickListener ,View.OnClickListener ,ExpandableListView.OnChildClickListener{
    private ImageView shangpinSet_iv_back;
    private ImageView shangpinSet_iv_add;
    private ExpandableListView shangpinSet_elv;
    private ShangPinSetAdapter shangPinSetAdapter;
    private AppDataBaseUtil dataBaseUtil;
    private ArrayList<String> gData;
    /**
     * Parallel to gData: entry i holds the Things queried for group name i, which is how a child
     * tap maps back to a Thing.
     */
    private ArrayList<List<Thing>> tData;
    private List<Thing> thingList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shangpin_set_layout);
    }

    private void initData() {

        thingList = dataBaseUtil.getThing();
        prepareData();
    }

    private void prepareData() {
        gData = new ArrayList<>();
        tData = new ArrayList<>();
        // A null result from getThing leaves gData empty, so no group queries run and the adapter
        // gets two empty lists.
        if(thingList != null){
            for (int i = 0 ; i < thingList.size() ; i++){
               gData.add(thingList.get(i).getBelong());

            }
        }
        // The cast requires Util.removeDeuplicate to return an ArrayList, and the order it returns
        // becomes the group order on screen.
        gData =(ArrayList<String>) Util.removeDeuplicate(gData);
        if(gData.size() != 0){
            for (int i = 0 ; i<gData.size() ;i++){
                // One database query per group name, appended in gData order so the two lists stay
                // aligned.
                List<Thing> lData = dataBaseUtil.getThing(gData.get(i));
                tData.add(lData);
            }
        }

        shangPinSetAdapter = new ShangPinSetAdapter(gData ,tData );
        shangpinSet_elv.setAdapter(shangPinSetAdapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the user comes back
        // from the add or edit screen.
        initData();
    }
    @Override
    protected void findView() {
        shangpinSet_iv_back = (ImageView) findViewById(R.id.shangpin_set_layout_iv_back);
        shangpinSet_iv_add =  (ImageView) findViewById(R.id.shangpin_set_layout_iv_add);
        shangpinSet_elv = (ExpandableListView) findViewById(R.id.shangpin_set_layout_elv);
    }

    @Override
    protected void initView() {
        dataBaseUtil = AppDataBaseUtil.getInstance(this);
    }

    @Override
    protected void setOnClick() {
        shangpinSet_iv_back.setOnClickListener(this);
        shangpinSet_iv_add.setOnClickListener(this);
        shangpinSet_elv.setOnChildClickListener(this);
        shangpinSet_elv.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shangpin_set_layout_iv_add:
                Intent intent_shangpin_add = new Intent(this ,ShangPinAddActivity.class );
                startActivity(intent_shangpin_add);
                break;
            case R.id.shangpin_set_layout_iv_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(this ,ShangPinEditActivity.class );
        // This lookup depends on tData matching the adapter's data, which holds because both come
        // from the same prepareData call.
        Thing thing = tData.get(groupPosition).get(childPosition);
        Bundle bundle = new Bundle();
        bundle.putSerializable("thing" ,thing );
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
