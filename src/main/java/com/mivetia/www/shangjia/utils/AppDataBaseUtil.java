/*
 * Wraps one writable SQLite database holding a "Things" table of item rows and a "FENLEI" table of
 * single-column name rows, reached through one lazily created shared instance. Callers get the
 * instance from getInstance, then insert, look up, update or delete Things rows, keyed mostly by
 * thing_id, and add or list FENLEI names. Each read runs a query, copies every column of each row
 * into a Thing as strings, closes the cursor and returns. Single-row lookups return null when
 * nothing matches, and list lookups return an empty list.
 */
package com.mivetia.www.shangjia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivetia.www.shangjia.bean.Thing;
import com.mivetia.www.shangjia.db.AppDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/*数据库操作助手类*/

public class AppDataBaseUtil {

    /**
     * Opened once in the constructor and used by every method below.
     */
    private SQLiteDatabase db;

    public static final int VERSION = 1;

    public static final String DB_NAME = "my_database";

    /**
     * Set on the first getInstance call and returned unchanged afterwards, so only the Context
     * passed on that first call is used to open the database.
     */
    public static AppDataBaseUtil dataBaseUtil;

    private AppDataBaseUtil(Context context){
        AppDataBaseHelper dbHelper = new AppDataBaseHelper(context,DB_NAME,null,VERSION);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot both build a
     * helper and open the database.
     */
    public synchronized static AppDataBaseUtil getInstance(Context context){
        if(dataBaseUtil==null){
            dataBaseUtil = new AppDataBaseUtil(context);
        }
        return dataBaseUtil;
    }

    /**
     * A null thing is ignored without error. All six fields are written, including thing_id, and
     * nothing here checks whether a row with the same thing_id already exists. The row id returned
     * by insert is discarded.
     */
    public void saveThing(Thing thing){
        if(thing!=null){
            ContentValues values = new ContentValues();

            values.put("things_name",thing.getName());
            values.put("things_price",thing.getPrice());
            values.put("things_jifen",thing.getJifen());
            values.put("things_belong",thing.getBelong());
            values.put("thing_tiaoxingma",thing.getTiaoxingma());
            values.put("thing_id",thing.getId());
            db.insert("Things",null,values);
        }
    }

    /**
     * A null where clause deletes every row in each table, while both tables stay in place.
     */
    public void deleteAll(){
        db.delete("Things",null,null);
        db.delete("FENLEI",null,null);
    }

    /**
     * Only the first row the query returns is read, so if two rows share the same
     * thing_tiaoxingma, the other one is ignored. Returns null when no row matches.
     */
    public Thing getThingFromNum(String num){
        Cursor cursor = db.query("Things",null,"thing_tiaoxingma = ?",new String[]{num},null,null,null);
        Thing thing = null;
        if(cursor.moveToFirst()){
            thing = new Thing();
            String thing_name = cursor.getString(cursor.getColumnIndex("things_name"));
            String thing_price = cursor.getString(cursor.getColumnIndex("things_price"));
            String thing_jifen = cursor.getString(cursor.getColumnIndex("things_jifen"));
            String thing_belong = cursor.getString(cursor.getColumnIndex("things_belong"));
            String thing_tiaoxingma = cursor.getString(cursor.getColumnIndex("thing_tiaoxingma"));
            String thing_id = cursor.getString(cursor.getColumnIndex("thing_id"));
            thing.setName(thing_name);
            thing.setBelong(thing_belong);
            thing.setJifen(thing_jifen);
            thing.setPrice(thing_price);
            thing.setTiaoxingma(thing_tiaoxingma);
            thing.setId(thing_id);
        }
        cursor.close();
        return thing;
    }

    /**
     * Returns every Things row in the order the query yields them. The do-while runs only after
     * moveToFirst succeeds, so an empty table gives an empty list.
     */
    public List<Thing> getThing(){
        Cursor cursor = db.query("Things",null,null,null,null,null,null);
        List<Thing> list = new ArrayList<>();
        if(cursor.moveToFirst()){
            do{
                Thing thing = new Thing();
                String thing_name = cursor.getString(cursor.getColumnIndex("things_name"));
                String thing_price = cursor.getString(cursor.getColumnIndex("things_price"));
                String thing_jifen = cursor.getString(cursor.getColumnIndex("things_jifen"));
                String thing_belong = cursor.getString(cursor.getColumnIndex("things_belong"));
                String thing_tiaoxingma = cursor.getString(cursor.getColumnIndex("thing_tiaoxingma"));
                String thing_id = cursor.getString(cursor.getColumnIndex("thing_id"));
                thing.setName(thing_name);
                thing.setBelong(thing_belong);
                thing.setJifen(thing_jifen);
                thing.setPrice(thing_price);
                thing.setTiaoxingma(thing_tiaoxingma);
                thing.setId(thing_id);
                list.add(thing);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Same row-to-Thing copying as the no-argument version, limited to rows whose things_belong
     * equals mbelong exactly.
     */
    public List<Thing> getThing(String mbelong){
        Cursor cursor = db.query("Things",null,"things_belong = ?",new String[]{mbelong},null,null,null);
        List<Thing> list = new ArrayList<>();
        if(cursor.moveToFirst()){
            do{
                Thing thing = new Thing();
                String thing_name = cursor.getString(cursor.getColumnIndex("things_name"));
                String thing_price = cursor.getString(cursor.getColumnIndex("things_price"));
                String thing_jifen = cursor.getString(cursor.getColumnIndex("things_jifen"));
                String thing_belong = cursor.getString(cursor.getColumnIndex("things_belong"));
                String thing_tiaoxingma = cursor.getString(cursor.getColumnIndex("thing_tiaoxingma"));
                String thing_id = cursor.getString(cursor.getColumnIndex("thing_id"));
                thing.setName(thing_name);
                thing.setBelong(thing_belong);
                thing.setJifen(thing_jifen);
                thing.setPrice(thing_price);
                thing.setTiaoxingma(thing_tiaoxingma);
                thing.setId(thing_id);
                list.add(thing);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * No duplicate check is made here, so callers can use isHaveFenlei first to avoid storing the
     * same name twice.
     */
    public void saveFeilei(String mname){
        ContentValues values = new ContentValues();
        values.put("name",mname);
        db.insert("FENLEI",null,values);
    }

    public ArrayList<String> getFeilei(){
        // This is the eight-argument query overload, and its trailing null limit returns all rows.
        Cursor cursor = db.query("FENLEI",null,null,null,null,null,null,null);
        ArrayList<String> array = new ArrayList<>();
        if(cursor.moveToFirst()){
            do{
                String name = cursor.getString(cursor.getColumnIndex("name"));
                array.add(name);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return array;
    }

    /**
     * Reports only whether at least one row matches. The cursor is closed on both branches before
     * returning.
     */
    public boolean isHaveFenlei(String name){
        Cursor cursor = db.query("FENLEI",null,"name = ?",new String[]{name},null,null,null);
        if(cursor.moveToFirst()){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }

    /**
     * Matches things_name exactly, so "Tea" and "tea" count as different names.
     */
    public boolean isHaveThing(String name){
        Cursor cursor = db.query("Things",null,"things_name = ?",new String[]{name},null,null,null);
        if(cursor.moveToFirst()){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }

    /**
     * Loads the whole table to count it. The result is true only when the count is 0.
     */
    public boolean isThingEmpty(){
        Cursor cursor = db.query("Things",null,null,null,null,null,null);
        if(cursor.getCount()==0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }

    /**
     * Updates every row whose thing_id equals id. thing_id is not put into values, so the row
     * keeps its id even if thing.getId() differs. The number of rows changed by update is not
     * checked.
     */
    public boolean upDateThing(String id,Thing thing){
        ContentValues values = new ContentValues();
        values.put("things_name",thing.getName());
        values.put("things_price",thing.getPrice());
        values.put("things_jifen",thing.getJifen());
        values.put("things_belong",thing.getBelong());
        values.put("thing_tiaoxingma",thing.getTiaoxingma());
        db.update("Things",values,"thing_id = ?",new String[]{id});
        return true;
    }

    /**
     * Fetches only the things_name column. Returns null when no row has that id.
     */
    public String getName(String id){
        Cursor cursor = db.query("Things",new String[]{"things_name"},"thing_id = ?",new String[]{id},null,null,null);
        String name = null;
        if(cursor.moveToFirst()){
            name = cursor.getString(cursor.getColumnIndex("things_name"));
        }
        cursor.close();
        return name;
    }

    /**
     * Deletes all rows with that thing_id. Nothing happens when none match.
     */
    public void delete(String id){
        db.delete("Things","thing_id = ?",new String[]{id});
    }

}
