/*
 * SQLite store for registered devices in a single Device table keyed by the minor value. The
 * constructor builds the CREATE TABLE statement into sb, and onCreate runs it the first time the
 * database file is opened; onUpgrade drops the table and rebuilds it, losing stored rows. The add,
 * get, update and delete methods map Device fields to the five columns one to one. addDevice and
 * deleteDevice close the database after their write; the update methods leave it open.
 */
package com.brisaro.kurbifinder.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brisaro.kurbifinder.activity.ActivityRegisteredSensor;
import com.brisaro.kurbifinder.model.Device;

import java.util.ArrayList;
import java.util.List;

public class SensorDatabase extends SQLiteOpenHelper
{
	/**
	 * Raising DB_VERSION triggers onUpgrade, which discards every stored device.
	 */
	private static final String DB_NAME = "RegisteredDevice.db";
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE = "Device";
    
    private static final String KEY_NAME = "name";
    private static final String KEY_MAJOR = "major";
    private static final String KEY_MINOR = "minor";
    private static final String KEY_ALARM = "alarm";
    private static final String KEY_ICON = "icon";
    /**
     * Holds the CREATE TABLE text. It is filled once in the constructor and read by onCreate,
     * which the helper calls only later, when a database is first requested.
     */
    private final StringBuilder sb = new StringBuilder(1024);

    public SensorDatabase(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
        
        // Produces "CREATE TABLE Device (name TEXT,major INTEGER,minor INTEGER PRIMARY KEY,alarm
        // INTEGER,icon STRING);". Because minor is the primary key, two devices with the same
        // minor but different majors cannot both be stored.
        sb.append("CREATE TABLE ").append(DB_TABLE).append(" (")
        .append(KEY_NAME).append(" TEXT,")
        .append(KEY_MAJOR).append(" INTEGER,")
        .append(KEY_MINOR).append(" INTEGER PRIMARY KEY,")
        .append(KEY_ALARM).append(" INTEGER,")
        .append(KEY_ICON).append(" STRING")
        .append(");");
        
        ActivityRegisteredSensor.printMessage(getClass().getName() + " query:" + sb.toString());
        ActivityRegisteredSensor.printMessage(getClass().getName() + " database object created");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // SQLiteOpenHelper calls this only when the database file does not yet exist.
        sqLiteDatabase.execSQL(sb.toString());
        ActivityRegisteredSensor.printMessage(getClass().getName() + " database created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        // Dropping before recreating means any version change starts from an empty table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+DB_TABLE);
        onCreate(sqLiteDatabase);
    }
    
    /**
     * add device to db
     * @param device Device
     */
    public void addDevice(Device device)
    {
        SQLiteDatabase db = getWritableDatabase();
        if(db != null)
        {
            // The insert below uses CONFLICT_IGNORE, so a device whose minor already exists leaves
            // the stored row, including its name and alarm, unchanged; updateDevice is the way to
            // change it.
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, device.getName());
            values.put(KEY_MAJOR, device.getMajor());
            values.put(KEY_MINOR, device.getMinor());
            values.put(KEY_ALARM, device.getAlarm());
            values.put(KEY_ICON, device.getImage());

            // Inserting Row
            db.insertWithOnConflict(DB_TABLE, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
            ActivityRegisteredSensor.printMessage(getClass().getName() + " new device inserted");
            // The next getWritableDatabase or getReadableDatabase call reopens the connection.
            db.close(); // Closing database connection
        }
    }
    
    /**
     * get Device from db by minor
     * @param major int
     * @param minor int
     * @return Device
     */
    public Device getDevice(int major , int minor)
    {
        SQLiteDatabase db = getReadableDatabase();

        // Stays null, and is returned as null, when no row has this minor.
        Device device = null;
        // Only minor is matched; the major argument plays no part. For minor 5 the query ends in
        // minor='5', and the column's integer affinity lets the quoted value match the stored
        // integer. Since minor is the primary key, the loop below runs at most once.
        Cursor cursor = db.rawQuery("select * from " + DB_TABLE + " where "
        		+ KEY_MINOR + "='" + minor +"'", null);
        if (cursor.moveToFirst())
        {
        	device = new Device();
        	do
            {
        		device.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
        		device.setMajor(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MAJOR)));
        		device.setMinor(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MINOR)));
        		device.setAlarm(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ALARM)));
        		device.setImage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ICON)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return device;
    }
    
    /**
     * all Device in db
     * @return List<Device>
     */
    public List<Device> getAllDevice()
    {
        // An empty table yields an empty list, never null.
        List<Device> deviceList = new ArrayList<Device>();
        Device device = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DB_TABLE, null);
        if (cursor.moveToFirst())
        {
            do
            {
                // A fresh Device for each row keeps the list entries independent of one another.
                device = new Device();
                device.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                device.setMajor(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MAJOR)));
        		device.setMinor(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MINOR)));
        		device.setAlarm(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ALARM)));
        		device.setImage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ICON)));
                deviceList.add(device);
            } while (cursor.moveToNext());
        }
        cursor.close();
        ActivityRegisteredSensor.printMessage(getClass().getName() + " device count in db:" + deviceList.size());
        return deviceList;
    }
    
    /**
     * Matches on both minor and major, rewrites all five columns, and returns the number of rows
     * changed. It returns 0 when no stored row has that minor and major pair.
     */
    public int updateDevice(Device device)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, device.getName());
        values.put(KEY_MAJOR, device.getMajor());
        values.put(KEY_MINOR, device.getMinor());
        values.put(KEY_ALARM, device.getAlarm());
        values.put(KEY_ICON, device.getImage());
        // Logged before the update runs, whether or not any row changes.
        ActivityRegisteredSensor.printMessage(getClass().getName() + " db value updated");
        return db.update(DB_TABLE, values, KEY_MINOR + " = ? and " + KEY_MAJOR + " = ?",
                new String[]{String.valueOf(device.getMinor()), String.valueOf(device.getMajor())});
    }
    /**
     * Sets only the alarm column to 0 for the matching minor and major pair, keeps the other
     * columns, and returns the count of rows changed.
     */
    public int updateDeviceAlarmOFF(int major, int minor)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ALARM, 0);
        ActivityRegisteredSensor.printMessage(getClass().getName() + " db value updated");
        return db.update(DB_TABLE, values, KEY_MINOR + " = ? and " + KEY_MAJOR + " = ?",
                new String[]{String.valueOf(minor), String.valueOf(major)});
    }
    public void deleteDevice(final Device device)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes by minor alone, the same key getDevice uses; a minor with no row deletes
        // nothing.
        db.delete(DB_TABLE, KEY_MINOR + " = ?",
                new String[]{String.valueOf(device.getMinor())});
        db.close();
        ActivityRegisteredSensor.printMessage(getClass().getName() + " minor:" + device.getMinor() +" deleted");
    }
}
