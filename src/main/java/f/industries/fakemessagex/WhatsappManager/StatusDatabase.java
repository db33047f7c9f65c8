/*
 * Persists statuses and their views in two SQLite tables and provides the ordering used to show
 * them. A `stas` row belongs to the conversation whose id is in convId, or to -1 for statuses
 * whose viewers are listed in `seen`. Each `seen` row links a viewer conversation to a status id.
 * loadStatuses reads both tables, purges rows that point at unknown conversations, sorts the
 * results and groups them by conversation id. The static sorters mark an item "seen" when its
 * hour:minute is later than now, then order it by that flag and by time of day.
 */
package f.industries.fakemessagex.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import f.industries.fakemessagex.WhatsappManager.Sta.StaItem;
import f.industries.fakemessagex.WhatsappManager.Sta.StatusItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

public class StatusDatabase extends SQLiteOpenHelper {
    /**
     * Process-wide instance handed out by getInstance.
     */
    private static StatusDatabase instance = null;
    /**
     * No year is stored, so a parsed publish time falls in 1970 with the saved day, month and
     * time.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd-MM, HH:mm:ss", Locale.getDefault());

    public StatusDatabase(Context context) {
        // Version 2 added the `seen` table; onUpgrade creates it for databases made at version 1.
        super(context, "dbsta.db", null, 2);
    }

    public synchronized static StatusDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StatusDatabase(context);
        }
        return instance;
    }

    /**
     * The returned map is ordered by comparing the values behind each key. Unseen items come
     * first, then later hour:minute before earlier; items that compare as equal are ordered by
     * key, so the TreeMap keeps every key.
     */
    public static TreeMap<Integer, StaItem> sortMapByTime(TreeMap<Integer, StaItem> map) {
        // The comparator works on keys but looks up their values in the map passed in, so every
        // key it compares must be present there.
        class Sorter implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((Integer) o1, (Integer) o2);
            }

            private int compareItems(Integer key1, Integer key2) {
                StaItem e1 = map.get(key1);
                StaItem e2 = map.get(key2);

                int result = 0;
                // If either publish time is null, only the keys decide.
                if (e1.getTime() != null && e2.getTime() != null) {
                    int e1Hour = e1.getTime().get(Calendar.HOUR_OF_DAY);
                    int e2Hour = e2.getTime().get(Calendar.HOUR_OF_DAY);
                    int e1Minutes = e1.getTime().get(Calendar.MINUTE);
                    int e2Minutes = e2.getTime().get(Calendar.MINUTE);

                    // A seen item sorts after an unseen one; otherwise a later hour, then a later
                    // minute, sorts first.
                    if (e1.seen && !e2.seen) {
                        result = 1;
                    } else if (!e1.seen && e2.seen) {
                        result = -1;
                    } else if (e1Hour < e2Hour) {
                        result = 1;
                    } else if (e1Hour > e2Hour) {
                        result = -1;
                    } else {
                        if (e1Minutes < e2Minutes) {
                            result = 1;
                        } else if (e1Minutes > e2Minutes) {
                            result = -1;
                        }
                    }
                }
                // Falling back to the key keeps items with equal times from being treated as
                // duplicates and dropped by the TreeMap.
                return result != 0 ? result : key1.compareTo(key2);
            }
        }

        TreeMap<Integer, StaItem> sorted = new TreeMap<>(new Sorter());
        sorted.putAll(map);
        return sorted;
    }

    /**
     * Both sides are parsed with "HH:mm", so only time of day counts: at 14:30, "15:00" gives
     * true, while "14:30" and "09:00" give false. Null or unparsable input also gives false.
     */
    public static boolean isTimeInFuture(String timp) {
        boolean verif = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date d1 = format.parse(timp);
            // Formatting now and parsing it again drops the date and seconds, so both values share
            // the same default date.
            Date d2 = format.parse(format.format(Calendar.getInstance().getTime()));
            if (d2.before(d1)) {
                verif = true;
            }
        } catch (Exception ignored) {

        }
        return verif;
    }

    /**
     * A null list is left alone. Unlike sortMapByTime and sortViews, this order puts seen items
     * first and then earlier times before later ones.
     */
    public static void sortStatuses(ArrayList<StaItem> items) {
        if (items != null) {
            for (StaItem item : items) {
                //fata de ora curenta
                item.seen = isTimeInFuture(item.formatTime(true));
            }
            // Items with a null time compare equal to everything; because Collections.sort is
            // stable, equal items keep their incoming order.
            Collections.sort(items, new Comparator<StaItem>() {
                @Override
                public int compare(StaItem e1, StaItem e2) {
                    int result = 0;
                    if (e1.getTime() != null && e2.getTime() != null) {
                        int e1Hour = e1.getTime().get(Calendar.HOUR_OF_DAY);
                        int e2Hour = e2.getTime().get(Calendar.HOUR_OF_DAY);
                        int e1Minutes = e1.getTime().get(Calendar.MINUTE);
                        int e2Minutes = e2.getTime().get(Calendar.MINUTE);

                        if (e1.seen && !e2.seen) {
                            result = -1;
                        } else if (!e1.seen && e2.seen) {
                            result = 1;
                        } else if (e1Hour < e2Hour) {
                            result = -1;
                        } else if (e1Hour > e2Hour) {
                            result = 1;
                        } else {
                            if (e1Minutes < e2Minutes) {
                                result = -1;
                            } else if (e1Minutes > e2Minutes) {
                                result = 1;
                            }
                        }
                    }
                    return result;
                }
            });
        }
    }

    /**
     * The list must not be null. This uses the same order as sortMapByTime: unseen items first,
     * then later times first.
     */
    public static void sortViews(ArrayList<StatusItem> items) {
        for (StatusItem item : items) {
            //fata de ora curenta
            item.seen = isTimeInFuture(item.getTime(true));
        }
        Collections.sort(items, new Comparator<StatusItem>() {
            @Override
            public int compare(StatusItem e1, StatusItem e2) {
                int result = 0;
                if (e1.getTime(true) != null && e2.getTime(true) != null) {
                    try {
                        // The time text is split on ":". A missing or non-numeric part throws, the
                        // catch leaves the result at 0, and the pair counts as equal.
                        String[] parts1 = e1.getTime(true).split(":");
                        String[] parts2 = e2.getTime(true).split(":");
                        int e1Hour = Integer.parseInt(parts1[0]);
                        int e2Hour = Integer.parseInt(parts2[0]);
                        int e1Minutes = Integer.parseInt(parts1[1]);
                        int e2Minutes = Integer.parseInt(parts2[1]);

                        if (e1.seen && !e2.seen) {
                            result = 1;
                        } else if (!e1.seen && e2.seen) {
                            result = -1;
                        } else if (e1Hour < e2Hour) {
                            result = 1;
                        } else if (e1Hour > e2Hour) {
                            result = -1;
                        } else {
                            if (e1Minutes < e2Minutes) {
                                result = 1;
                            } else if (e1Minutes > e2Minutes) {
                                result = -1;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                return result;
            }
        });
    }

    /**
     * S chooses `stas` when true and `seen` when false; an empty table gives 0.
     */
    public int getLastId(boolean S) {
        int result = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor data = db.rawQuery("SELECT * FROM `" + (S ? "stas" : "seen") + "` ORDER BY `id` DESC LIMIT 1", null);
        if (data.moveToFirst()) {
            do {
                result = data.getInt(data.getColumnIndex("id"));
            } while (data.moveToNext());
        }
        data.close();
        db.close();

        return result;
    }

    public long insertView(StatusItem item) {
        ContentValues cv = new ContentValues();
        // The owner's conversation id records who viewed the status.
        cv.put("convId", item.getOwner().conversationId);
        // loadStatuses matches statusId against the id of the `stas` row, so getPosition here must
        // hold that status's row id.
        cv.put("statusId", item.getPosition());
        // Stored as the raw getTime(true) text, unlike statuses, which go through dateFormat.
        cv.put("publishTime", item.getTime(true));
        SQLiteDatabase db = getWritableDatabase();
        long result = db.insert("seen", null, cv);
        return result;
    }

    public long insertStatus(StaItem itemNou) {
        ContentValues cv = new ContentValues();
        // convId is taken from getPosition: a conversation id, or -1 for a status whose views come
        // from `seen`.
        cv.put("convId", itemNou.getPosition());
        cv.put("imgUrl", itemNou.getPath());
        cv.put("publishTime", dateFormat.format(itemNou.getTime().getTime()));
        SQLiteDatabase db = getWritableDatabase();
        long result = db.insert("stas", null, cv);
        return result;
    }

    /**
     * Builds an id-to-conversation map from the pool; if two conversations share an id, the last
     * one wins.
     */
    public HashMap<Integer, ArrayList<StaItem>> loadStatuses(ArrayList<Conversation> pool) {
        HashMap<Integer, Conversation> map = new HashMap<>();
        for (Conversation item : pool) {
            map.put(item.conversationId, item);
        }

        ArrayList<StaItem> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows arrive newest id first; sortStatuses later keeps that order among items that
        // compare equal.
        Cursor data = db.rawQuery("SELECT * FROM `stas` ORDER BY `id` DESC", null);
        if (data.moveToFirst()) {
            do {
                int id = data.getInt(data.getColumnIndex("id"));
                int convId = data.getInt(data.getColumnIndex("convId"));
                String publishTime = data.getString(data.getColumnIndex("publishTime"));
                String url = data.getString(data.getColumnIndex("imgUrl"));

                Conversation parent = null;
                if (map.containsKey(convId)) {
                    parent = map.get(convId);
                }
                // A row with an unknown conversation is deleted unless its convId is -1; rows with
                // -1 are kept without a contact.
                if (parent == null && convId != -1) {
                    db.execSQL("DELETE FROM `stas` WHERE `id`=" + id + ";");
                } else {
                    StaItem temp = new StaItem();
                    temp.setId(id);
                    temp.setPath(url);
                    temp.setPosition(convId);
                    if (parent != null) {
                        temp.setContact(parent);
                    }
                    try {
                        Date d = dateFormat.parse(publishTime);
                        Calendar c = Calendar.getInstance();
                        c.setTime(d);
                        temp.setTime(c);
                    } catch (Exception e) {
                        // Null or unparsable stored text falls back to the current time.
                        temp.setTime(Calendar.getInstance());
                    }
                    // statuses with convId -1 carry their views from the `seen` table
                    if (convId == -1) {
                        ArrayList<StatusItem> views = new ArrayList<>();
                        // Runs a nested query for this status's views while the outer cursor is
                        // still open.
                        Cursor secondary = db.rawQuery("SELECT * FROM `seen` WHERE `statusId`=" + id + " ORDER BY `id` DESC", null);
                        if (secondary.moveToFirst()) {
                            do {
                                int idSeen = secondary.getInt(secondary.getColumnIndex("id"));
                                int convIdSeen = secondary.getInt(secondary.getColumnIndex("convId"));
                                String publishTimeSeen = secondary.getString(secondary.getColumnIndex("publishTime"));

                                StatusItem tempS = new StatusItem();
                                // Keeps the `seen` row id, which updateView later uses to find the
                                // row.
                                tempS.setOrder(idSeen);
                                Conversation parentS = null;
                                if (map.containsKey(convIdSeen)) {
                                    parentS = map.get(convIdSeen);
                                }
                                if (parentS == null) {
                                    // A view by a conversation that is no longer in the pool is
                                    // purged.
                                    db.execSQL("DELETE FROM `seen` WHERE `id`=" + idSeen + ";");
                                } else {
                                    tempS.setOwner(parentS);
                                    tempS.setTime(publishTimeSeen);
                                    views.add(tempS);
                                }
                            } while (secondary.moveToNext());
                        }
                        secondary.close();
                        temp.setSeenBy(views);
                    }
                    result.add(temp);
                }
            } while (data.moveToNext());
        }
        data.close();
        db.close();

        // Sorting before grouping means each group's list comes out already in display order.
        sortStatuses(result);

        HashMap<Integer, ArrayList<StaItem>> finalMap = new HashMap<>();
        int counter = 0;
        // Each conversation gets a list of the statuses whose position equals its id; an empty
        // list is removed, so only conversations with at least one status become keys.
        for (Conversation parent : pool) {
            finalMap.put(parent.conversationId, new ArrayList<StaItem>());
            counter = 0;
            for (StaItem item : result) {
                if (item.getPosition() == parent.conversationId) {
                    finalMap.get(parent.conversationId).add(item);
                    counter++;
                }
            }
            if (counter == 0) {
                finalMap.remove(parent.conversationId);
            }
        }
        // Statuses with position -1 go under key -1, which is also dropped when empty.
        finalMap.put(-1, new ArrayList<StaItem>());
        counter = 0;
        for (StaItem item : result) {
            if (item.getPosition() == -1) {
                finalMap.get(-1).add(item);
                counter++;
            }
        }
        if (counter == 0) {
            finalMap.remove(-1);
        }
        return finalMap;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `stas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `convId` INTEGER ,`imgUrl` VARCHAR, `publishTime` VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS `seen` (`id` INTEGER PRIMARY KEY AUTOINCREMENT,`convId` INTEGER, `statusId` INTEGER , `publishTime` VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Upgrades from version 1 only add the `seen` table; `stas` already exists.
        if (i < 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `seen` (`id` INTEGER PRIMARY KEY AUTOINCREMENT,`convId` INTEGER, `statusId` INTEGER , `publishTime` VARCHAR);");
        }
    }

    /**
     * Deletes only the `stas` row; its views stay in `seen`.
     */
    public boolean deleteStatus(int id) {
        SQLiteDatabase db = getReadableDatabase();
        int rezultat = db.delete("stas", "`id`=" + id, null);
        return rezultat > 0;
    }

    /**
     * Only the publish time changes, and the row is found by getOrder, which loadStatuses sets to
     * the `seen` row id.
     */
    public void updateView(StatusItem item) {
        ContentValues cv = new ContentValues();
        cv.put("publishTime", item.getTime(true));
        SQLiteDatabase db = getWritableDatabase();
        db.update("seen", cv, "`id`=" + item.getOrder(), null);
    }

    /**
     * The row is found by getId, and the column mapping matches insertStatus.
     */
    public void updateStatus(StaItem itemNou) {
        ContentValues cv = new ContentValues();
        cv.put("convId", itemNou.getPosition());
        cv.put("imgUrl", itemNou.getPath());
        cv.put("publishTime", dateFormat.format(itemNou.getTime().getTime()));
        SQLiteDatabase db = getWritableDatabase();
        db.update("stas", cv, "`id`=" + itemNou.getId(), null);
    }

    public boolean deleteView(int id) {
        SQLiteDatabase db = getReadableDatabase();
        int rezultat = db.delete("seen", "`id`=" + id, null);
        return rezultat > 0;
    }

    /**
     * Removes the statuses this conversation owns and the views it made, since both tables key the
     * conversation by convId.
     */
    public void deleteByConversation(int convId) {
        SQLiteDatabase db = getReadableDatabase();
        db.delete("stas", "`convId`=" + convId, null);
        db.delete("seen", "`convId`=" + convId, null);
    }
}
