/*
 * Keeps group membership in the "gruppi" table, one row per member holding the group id, display
 * name, name colour (default '#ffffff') and convId, the conversation linked to that member.
 * getConversationGroup gathers a group's rows into a LabelGroup keyed by member row id. The delete
 * methods remove members by row id, by group or by conversation; the conversation variant first
 * records which member row each group held. The helper is shared through getInstance like the
 * other databases.
 */
package f.industries.fakemessagex.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.Group.LabelGroup;

import java.util.HashMap;

public class GroupDatabase extends SQLiteOpenHelper
{
    //dichiarazione variabile globale istanza della classe
    private static GroupDatabase instance = null;

    public GroupDatabase(Context context)
    {
        // Version 3 is the one that introduced convId; see onUpgrade.
        super(context, "grouppiWA.db", null, 3);
    }

    //ritorna l'istanza di questa classe per lavorare sempre con la stessa
    public static synchronized GroupDatabase getInstance(Context context)
    {
        // The first caller's context is the one kept for the lifetime of the process.
        if (instance == null)
            instance = new GroupDatabase(context);
        return instance;
    }

    /**
     * Returns the new row id cast to int, or -1 if the insert fails. The label's conversationId is
     * stored in the convId column.
     */
    public int insertGroupMember(int gid, GroupLabel label){
        ContentValues contentValues=new ContentValues();
        contentValues.put("group_id", gid);
        contentValues.put("friendName", label.name);
        contentValues.put("nameColor", label.color);
        contentValues.put("convId", label.conversationId);
        return (int) this.getWritableDatabase().insert("gruppi", null, contentValues);
    }
    /**
     * Matches the row by label.id and rewrites name, colour and convId; group_id is left as it is.
     */
    public void updateGroupMember(GroupLabel label){
        ContentValues contentValues=new ContentValues();
        contentValues.put("friendName", label.name);
        contentValues.put("nameColor", label.color);
        contentValues.put("convId", label.conversationId);
        this.getWritableDatabase().update("gruppi", contentValues, "`id`="+label.id, null);

    }
    public boolean deleteGroupMember(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        int condition= db.delete("gruppi", "`id`='" + id+"'", null);
        //cancello il membro del gruppo dal database
        return condition > 0;
    }
    /**
     * Returns false when the group had no member rows.
     */
    public boolean deleteGroupMembersByGroupId(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        int condition= db.delete("gruppi", "`group_id`='" + id+"'", null);
        //cancello i membri del gruppo dal database
        return condition > 0;
    }
    /**
     * Returns a map from group_id to member row id for every row linked to the conversation, read
     * before the rows are deleted. For example, a conversation present in group 2 as row 11 and in
     * group 5 as row 14 gives {2=11, 5=14}. If one group held two rows for the same conversation,
     * the later row read replaces the earlier one in the map.
     */
    public HashMap<Integer, Integer> deleteGroupMembersByConversation(int convId){
        HashMap<Integer, Integer> map=new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM `gruppi` WHERE `convId`= "+convId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            do{
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                int groupId=(cursor.getInt(cursor.getColumnIndex("group_id")));
                map.put(groupId, id);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.delete("gruppi", "`convId`='" + convId+"'", null);
        db.close();
        return map;
    }
    /**
     * A group with no rows still comes back as a LabelGroup carrying groupId, with an empty items
     * map.
     */
    public LabelGroup getConversationGroup(int groupId){
        LabelGroup grp=new LabelGroup(groupId);
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM `gruppi` WHERE `group_id`= "+groupId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            do{
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                String name=cursor.getString(cursor.getColumnIndex("friendName"));
                String color=cursor.getString(cursor.getColumnIndex("nameColor"));
                int convId=cursor.getInt(cursor.getColumnIndex("convId"));
                GroupLabel label=new GroupLabel(id, name, color, convId);
                // Keyed by member row id, which is also the value stored in a group message's type
                // column.
                grp.items.put(id, label);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return grp;
    }
    //metodo che viene chiamato quando il database viene creato per la prima volta
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `gruppi` (`id` INTEGER PRIMARY KEY AUTOINCREMENT,`group_id` INTEGER, `nameColor` VARCHAR  DEFAULT '#ffffff', `friendName` VARCHAR, `convId` INTEGER DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //invocato quando viene modificata la struttura del db quindi si aggiungo colonne
        if(oldVersion < 3)
            db.execSQL("ALTER TABLE gruppi ADD COLUMN convId INTEGER DEFAULT 0;");
    }
}
