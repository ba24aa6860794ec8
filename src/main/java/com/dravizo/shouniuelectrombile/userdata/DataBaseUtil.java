/*
 * Wraps a SQLite database through the nested DBHelper, which creates the carinfo table on first
 * use. When DB_VERSION rises, DBHelper drops the table and recreates it. toValues and toCarBean
 * map CarBean to and from the same twelve text columns, while the table generates id. Each method
 * gets the database from the helper, and the queries close their cursor before returning.
 */
package com.dravizo.shouniuelectrombile.userdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravizo.shouniuelectrombile.InfoJavaBean.CarBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The local table of the cars bound to each phone, with CarBean's columns.
 */
public class DataBaseUtil {
	private static final String DB_NAME = "shouniu_car.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "carinfo";

	private DBHelper helper;

	public DataBaseUtil(Context context) {
		// The application context is used because the helper keeps the context, and an activity
		// passed here would otherwise stay referenced.
		helper = new DBHelper(context.getApplicationContext());
	}

	public void Insert(CarBean carBean) {
		// id is not among the values, so AUTOINCREMENT assigns a new one; inserting the same car
		// twice makes two rows with different ids.
		helper.getWritableDatabase().insert(TABLE, null, toValues(carBean));
	}

	public void Update(CarBean carBean, int id) {
		// Overwrites every column except id in the row with this id; when no row matches, nothing
		// changes.
		helper.getWritableDatabase().update(TABLE, toValues(carBean), "id = ?",
				new String[] { String.valueOf(id) });
	}

	public List<CarBean> queryByphone(String phone) {
		List<CarBean> list = new ArrayList<CarBean>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "phone = ?",
				new String[] { phone }, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				list.add(toCarBean(cursor));
			}
		} finally {
			// The finally block closes the cursor even when reading a row throws.
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the row of this id, or null when there is none.
	 */
	public CarBean queryByid(int id) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			// Only the first row is read; id is the primary key, so there is at most one.
			return cursor.moveToFirst() ? toCarBean(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public void Deletecar(String carid) {
		// Removes every row with this carid, whatever phone it belongs to.
		helper.getWritableDatabase().delete(TABLE, "carid = ?", new String[] { carid });
	}

	public void Deletephone(String phone) {
		helper.getWritableDatabase().delete(TABLE, "phone = ?", new String[] { phone });
	}

	private ContentValues toValues(CarBean carBean) {
		ContentValues values = new ContentValues();
		values.put("phone", carBean.getPhone());
		values.put("carid", carBean.getCarid());
		values.put("sno", carBean.getSno());
		values.put("etitle", carBean.getEtitle());
		values.put("spec", carBean.getSpec());
		values.put("chejiahao", carBean.getChejiahao());
		values.put("dianjihao", carBean.getDianjihao());
		values.put("color", carBean.getColor());
		values.put("paizhao", carBean.getPaizhao());
		values.put("dianchipinpai", carBean.getDianchipinpai());
		values.put("dianchixinghao", carBean.getDianchixinghao());
		values.put("eheadimg", carBean.getEheadimg());
		return values;
	}

	private CarBean toCarBean(Cursor c) {
		// getColumnIndexOrThrow throws if a column is missing, instead of reading index -1.
		return new CarBean(c.getInt(c.getColumnIndexOrThrow("id")),
				c.getString(c.getColumnIndexOrThrow("phone")),
				c.getString(c.getColumnIndexOrThrow("carid")),
				c.getString(c.getColumnIndexOrThrow("sno")),
				c.getString(c.getColumnIndexOrThrow("etitle")),
				c.getString(c.getColumnIndexOrThrow("spec")),
				c.getString(c.getColumnIndexOrThrow("chejiahao")),
				c.getString(c.getColumnIndexOrThrow("dianjihao")),
				c.getString(c.getColumnIndexOrThrow("color")),
				c.getString(c.getColumnIndexOrThrow("paizhao")),
				c.getString(c.getColumnIndexOrThrow("dianchipinpai")),
				c.getString(c.getColumnIndexOrThrow("dianchixinghao")),
				c.getString(c.getColumnIndexOrThrow("eheadimg")));
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, carid TEXT, sno TEXT, etitle TEXT, spec TEXT, chejiahao TEXT, dianjihao TEXT, color TEXT, paizhao TEXT, dianchipinpai TEXT, dianchixinghao TEXT, eheadimg TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// All stored rows are lost on upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
