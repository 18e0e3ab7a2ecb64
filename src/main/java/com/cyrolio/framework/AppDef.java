/*
 * Keeps a local SQLite copy of application definition rows and rebuilds an in-memory, iterable
 * AppDef from it. initialize must first build the static SQLiteOpenHelper. cache then empties the
 * table, inserts each JSON object from the first element of its argument, reads the table back
 * through getAppDefinition and hands the result to each registered OnAppDefChanged listener.
 * getAppDefinition links each row's switchTo id to the row with that catId. The constructor
 * indexes the rows by group, area and caption so that getGroups, getAreas and getCaptions answer
 * without scanning, while the other lookups walk the rows in table order.
 */
package com.cyrolio.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  AppDef holds the application definition rows cached in the local database
 */

public final class AppDef implements Iterable<AppDef.Row>, Serializable {
    private static final long serialVersionUID = 6396412208809715057L;

    /**
     * Used both as the database file stem, with .db appended in initialize, and as the table name
     * in every SQL statement, so the file and its single table share one name.
     */
    private static final String dbName = "cyrolio_local_app_def";
    private static final String TAG = "AppDef";

    /**
     * Each constant is both the JSON key that cache reads from the server data and the SQLite
     * column name that onCreate declares and getAppDefinition reads back, so changing one value
     * changes the stored schema and the expected JSON field together.
     */
    static final class Column {
        static final String CatId = "id";
        static final String GroupName = "gn";
        static final String AreaName = "in";
        static final String CaptionName = "cn";
        static final String AppearsOn = "ao";
        static final String DisplayIn = "di";
        static final String Action = "a";
        static final String MobileDisplay = "md";
        static final String Image = "i";
        static final String DetailForm = "dt";
        static final String IsDefault = "cd";
        static final String SwitchesTo = "s";
        static final String Description = "d";
    }

    /**
     * In addition to just holding onto the rows, we also create a simple
     * grouping hash to give fast access to the various levels of the group/area/caption hashes.
     */
    private final HashMap<String, HashMap<String, HashSet<String>>> gac = new HashMap<String, HashMap<String, HashSet<String>>>();
    /**
     * Rows in the order the cursor returned them; iterator() and every scan-based lookup read this
     * list, so when several rows qualify the first one in this order wins.
     */
    private final ArrayList<Row> rows;

    /**
     * Register a class with this application to be invoked when the appdef changes
     */
    public static interface OnAppDefChanged {
        public void appDefChanged(AppDef newDefinition);
    }
    /**
     * Static, so listeners are shared across all AppDef instances and stay registered until
     * unregisterForChanges removes them; being a set, registering the same listener object twice
     * still notifies it only once per cache call.
     */
    private static HashSet<OnAppDefChanged> registered = new HashSet<AppDef.OnAppDefChanged>();
    public static void registerForChanges(OnAppDefChanged o) {
        registered.add(o);
    }
    public static void unregisterForChanges(OnAppDefChanged o) {
        registered.remove(o);
    }
    
    /**
     * Keeps the given list without copying it and fills gac in one pass. For each row it creates
     * the group map and the area set on first sight, then adds the caption, so duplicate captions
     * collapse into one entry. Example: rows (G1,A1,C1), (G1,A1,C2), (G1,A2,C1) give G1 -> {A1 ->
     * {C1, C2}, A2 -> {C1}}.
     */
    private AppDef(ArrayList<Row> rows) {
        this.rows = rows;

        // rows must be assigned before this loop, because iterating over this goes through
        // iterator(), which reads rows.
        for(Row row : this) {
            HashMap<String, HashSet<String>> ac;
            if(gac.containsKey(row.groupName))
                ac = gac.get(row.groupName);
            else {
                ac = new HashMap<String, HashSet<String>>();
                gac.put(row.groupName, ac);
            }

            HashSet<String> c;
            if(ac.containsKey(row.areaName))
                c = ac.get(row.areaName);
            else {
                c = new HashSet<String>();
                ac.put(row.areaName, c);
            }

            c.add(row.captionName);
        }
    }

    public static final class Row implements Serializable {
        private static final long serialVersionUID = -389398799982285156L;

        /* Where this caption shows its menu items */
        public static final class DisplayIn {
            public static final int Unknown = 0;
            public static final int Browser = 1;
            public static final int Calendar = 2;
            public static final int Card = 3;
            public static final int Chart = 4;
            public static final int Component = 5;
            public static final int Crystal = 6;
            public static final int Grid = 7;
            public static final int Controller = 8;
            public static final int Background = 9;
        }

        /* Where this menu item shows up */
        public static final class AppearsOn {
            public static final int Unknown = 0;
            public static final int View = 1;
            public static final int Activity = 2;
            public static final int Report = 3;
        }

        /**
         * Row id from the id column; getAppDefinition compares other rows' switchTo values against
         * it to find link targets.
         */
        final int catId;

        public final String groupName;
        public final String areaName;
        public final String captionName;
        public final int appearsOn;
        /**
         * getController compares this against DisplayIn.Controller to pick a group's controller
         * row.
         */
        public final int displayIn;
        public final String action;
        public final String mobileDisplay;
        public final String image;
        public final String detailForm;
        public final boolean isDefault;
        /**
         * Raw catId of the target row, with -1 meaning no target; cache stores -1 when the JSON
         * object lacks the key, and getAppDefinition resolves the id into switchesTo.
         */
        final int switchTo;
        public final String description;

        /**
         * Set only by getAppDefinition; stays null when switchTo is -1 or when no loaded row has
         * that catId.
         */
        private Row switchesTo = null;

        public Row(int catId, String groupName,
                String areaName,
                String captionName, int appearsOn, int displayIn, String action, String mobileDisplay,
                String image, String detailForm, boolean isDefault, int switchTo, String description) {
            super();
            this.catId = catId;
            this.groupName = groupName;
            this.areaName = areaName;
            this.captionName = captionName;
            this.appearsOn = appearsOn;
            this.displayIn = displayIn;
            this.action = action;
            this.mobileDisplay = mobileDisplay;
            this.image = image;
            this.detailForm = detailForm;
            this.isDefault = isDefault;
            this.switchTo = switchTo;
            this.description = description;
        }

        @Override
        public String toString() {
            return String
                    .format("Row [groupName=%s, areaName=%s, captionName=%s, appearsOn=%s, displayIn=%s, action=%s, mobileDisplay=%s, detailForm=%s, isDefault=%s]",
                            groupName, areaName, captionName, appearsOn, displayIn, action, mobileDisplay,
                            detailForm, isDefault, switchTo, description);
        }
        public Row getSwitchesTo() {
            return switchesTo;
        }

        /** Populate the switchesTo field  */
        void setSwitchesTo(Row switchesTo) {
            this.switchesTo = switchesTo;
        }

        /**
         * Compares all thirteen stored fields, treating two nulls as equal, but not the resolved
         * switchesTo link. Rows from separate loads therefore compare equal when their stored
         * values match, even if they point at different Row objects.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            Row other = (Row) obj;
            if (action == null) {
                if (other.action != null) return false;
            } else if (!action.equals(other.action)) return false;
            if (appearsOn != other.appearsOn) return false;
            if (areaName == null) {
                if (other.areaName != null) return false;
            } else if (!areaName.equals(other.areaName)) return false;
            if (captionName == null) {
                if (other.captionName != null) return false;
            } else if (!captionName.equals(other.captionName)) return false;
            if (catId != other.catId) return false;
            if (detailForm == null) {
                if (other.detailForm != null) return false;
            } else if (!detailForm.equals(other.detailForm)) return false;
            if (description == null) {
                if (other.description != null) return false;
            } else if (!description.equals(other.description)) return false;
            if (displayIn != other.displayIn) return false;
            if (groupName == null) {
                if (other.groupName != null) return false;
            } else if (!groupName.equals(other.groupName)) return false;
            if (image == null) {
                if (other.image != null) return false;
            } else if (!image.equals(other.image)) return false;
            if (isDefault != other.isDefault) return false;
            if (mobileDisplay == null) {
                if (other.mobileDisplay != null) return false;
            } else if (!mobileDisplay.equals(other.mobileDisplay)) return false;
            if (switchTo != other.switchTo) return false;
            return true;
        }
    }

    /**
     * Group names come out in HashMap order, not in row order; the array is empty when there are
     * no rows.
     */
    public String[] getGroups() {
        return gac.keySet().toArray(new String[0]);
    }
    
    /**
     * Returns the first row in table order for the group whose displayIn is Controller, or null if
     * the group has none.
     */
    public Row getController(String groupName) {
        for(Row r : this) {
            if(r.displayIn == Row.DisplayIn.Controller && r.groupName.equals(groupName))
                return r;
        }
        return null;
    }

    /**
     * groupName must be one of getGroups(); for any other name gac.get returns null and this call
     * throws NullPointerException.
     */
    public String[] getAreas(String groupName) {
        return gac.get(groupName).keySet().toArray(new String[0]);
    }

    /**
     * Both names must exist in gac, or the lookup throws NullPointerException. The captions come
     * from a set, so each appears once and in no fixed order.
     */
    public String[] getCaptions(String groupName, String areaName) {
        return gac.get(groupName).get(areaName).toArray(new String[0]);
    }

    /**
     * Returns the caption of the first row in table order that matches the group and area and has
     * isDefault set, or null when no row there is marked default.
     */
    public String getDefaultCaption(String groupName, String areaName) {
        for(Row r : this)
            if(r.groupName.equals(groupName) 
                    && r.areaName.equals(areaName)
                    && r.isDefault)
                return r.captionName;
        return null;
    }

    /**
     * Scans linearly for the first row matching all three names and returns null when none does.
     */
    public Row getRow(String groupName, String areaName, String captionName) {
        for(Row r : this)
            if(r.groupName.equals(groupName) 
                    && r.areaName.equals(areaName)
                    && r.captionName.equals(captionName))
                return r;
        return null;
    }

    /**
     * Wraps a name in backquotes, which SQLite accepts as identifier quoting; for example,
     * esc("gn") gives `gn`.
     */
    private static final String esc(String col) {
        return "`" + col + "`";
    }

    /**
     * Must run before getAppDefinition or cache, which use sqlite without checking it. The file is
     * cyrolio_local_app_def.db at schema version 1.
     */
    public static void initialize(Context ctx)
    {
        // No database is opened here. The helper creates the file at version 1 and runs onCreate
        // on the first getReadableDatabase or getWritableDatabase call when no file exists yet.
        sqlite = new SQLiteOpenHelper(ctx, dbName + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                ArrayList<String> columns = new ArrayList<String>(12);
                columns.add(esc(Column.CatId) + "INT PRIMARY KEY,");
                columns.add(esc(Column.GroupName) + " TEXT,");
                columns.add(esc(Column.AreaName) + " TEXT,");
                columns.add(esc(Column.CaptionName) + " TEXT,");
                columns.add(esc(Column.AppearsOn) + " TINYINT,");
                columns.add(esc(Column.DisplayIn) + " TINYINT,");
                columns.add(esc(Column.Action) + " TEXT,");
                columns.add(esc(Column.MobileDisplay) + " TEXT,");
                columns.add(esc(Column.Image) + " TEXT,");
                columns.add(esc(Column.DetailForm) + " TEXT,");
                columns.add(esc(Column.IsDefault) + " BOOLEAN,");
                columns.add(esc(Column.SwitchesTo) + " INT,");
                columns.add(esc(Column.Description) + " TEXT");

                // Each column string except the last ends with a comma, so Description must stay
                // last. The result is CREATE TABLE `cyrolio_local_app_def`(`id`INT PRIMARY KEY,`gn`
                // TEXT,...,`d` TEXT).
                String sql = "CREATE TABLE " + esc(dbName) + "(";
                for(String column : columns)
                    sql += column;
                sql += ")";

                db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The helper calls this only when the stored version is below the one passed to
                // its constructor. newVersion 2 returns without changing the table, and any other
                // target version throws.
                switch(newVersion) {
                case 2:
                    return;
                default:
                    throw new IllegalStateException("onUpgrade() with unknown newVersion" + newVersion);
                }
            }
        };
    }

    /**
     * One helper for the whole process; calling initialize again replaces it.
     */
    private static SQLiteOpenHelper sqlite;
    
    /**
     * Return the app definition cached in the local database
     */
    static AppDef getAppDefinition() {
        // Reads the whole table and closes the cursor and database before linking, so the returned
        // AppDef keeps no database handle.
        SQLiteDatabase db = sqlite.getReadableDatabase();

        ArrayList<Row> rows = new ArrayList<Row>();

        // Uses SELECT * and looks columns up by name through getColumnIndex, so the column order
        // in onCreate does not matter here.
        Cursor c = db.rawQuery("SELECT * FROM " + esc(dbName), null);
        // moveToFirst returns false for an empty table, which yields an AppDef with no rows,
        // groups or controller.
        if(c.moveToFirst()) {
            do {
                // SQLite stores the BOOLEAN column as an integer, so isDefault is rebuilt as true
                // for any nonzero value.
                rows
                    .add(new Row(
                                c.getInt(c.getColumnIndex(Column.CatId)),
                                c.getString(c.getColumnIndex(Column.GroupName)),
                                c.getString(c.getColumnIndex(Column.AreaName)),
                                c.getString(c.getColumnIndex(Column.CaptionName)),
                                c.getInt(c.getColumnIndex(Column.AppearsOn)),
                                c.getInt(c.getColumnIndex(Column.DisplayIn)),
                                c.getString(c.getColumnIndex(Column.Action)),
                                c.getString(c.getColumnIndex(Column.MobileDisplay)),
                                c.getString(c.getColumnIndex(Column.Image)),
                                c.getString(c.getColumnIndex(Column.DetailForm)),
                                0 != c.getInt(c.getColumnIndex(Column.IsDefault)),
                                c.getInt(c.getColumnIndex(Column.SwitchesTo)),
                                c.getString(c.getColumnIndex(Column.Description))));
            } while(c.moveToNext());
        }
        c.close();
        db.close();

        /*
         * Now, go through and hook up all the SwitchesTo fields to their
         * destinations; rows whose target is missing are left unlinked.
         */
        for(Row r : rows) {
            // Uses a nested scan, so the cost grows with the square of the row count. When several
            // rows share the target catId, the first one in table order becomes the link.
            if(r.switchTo != -1) {
                for(Row s : rows) {
                    if(s.catId == r.switchTo) {
                        r.setSwitchesTo(s);
                        break;
                    }
                }
            }
        }

        return new AppDef(rows);
    }

    /**
     * Replaces the cached definition. delete with a null where clause removes every row, then one
     * row is inserted per object. Absent keys become 0, an empty string or false through the opt
     * getters, except switchesTo, which defaults to -1 so that getAppDefinition sees no target.
     */
    static void cache(JSONArray appDef) {
        SQLiteDatabase db = sqlite.getWritableDatabase();
        db.delete(dbName, null, null);

        // The row array must be element 0 of appDef; if that element is missing or not an array,
        // optJSONArray returns null and rows.length() throws.
        JSONArray rows = appDef.optJSONArray(0);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.optJSONObject(i);
            ContentValues cv = new ContentValues(12);

            cv.put(esc(Column.CatId), o.optInt(Column.CatId));
            cv.put(esc(Column.GroupName), o.optString(Column.GroupName));
            cv.put(esc(Column.AreaName), o.optString(Column.AreaName));
            cv.put(esc(Column.CaptionName), o.optString(Column.CaptionName));
            cv.put(esc(Column.AppearsOn), o.optInt(Column.AppearsOn));
            cv.put(esc(Column.DisplayIn), o.optInt(Column.DisplayIn));
            cv.put(esc(Column.Action), o.optString(Column.Action));
            cv.put(esc(Column.MobileDisplay), o.optString(Column.MobileDisplay));
            cv.put(esc(Column.Image), o.optString(Column.Image));
            cv.put(esc(Column.DetailForm), o.optString(Column.DetailForm));
            cv.put(esc(Column.IsDefault), o.optBoolean(Column.IsDefault));
            cv.put(esc(Column.SwitchesTo), o.optInt(Column.SwitchesTo, -1));
            cv.put(esc(Column.Description), o.optString(Column.Description));

            db.insert(dbName, null, cv);
        }

        /* Notify any registered event receivers that we have updated our definition */
        AppDef newAppDef = getAppDefinition();
        // Listeners run synchronously on the caller's thread after the table has been re-read, and
        // each one receives the same AppDef instance.
        for(OnAppDefChanged o : registered)
            o.appDefChanged(newAppDef);
    }

    /* AppDef implements Iterable so the use-code works just like a List */
    @Override
    public Iterator<Row> iterator() {
        // Returns the list's own iterator, so calling remove() on it changes this AppDef's rows
        // but leaves gac unchanged.
        return rows.iterator();
    }

}
