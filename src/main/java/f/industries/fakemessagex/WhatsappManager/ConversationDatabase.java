/*
 * Stores conversations as rows of the "conversazioni" table, one shared helper per process
 * obtained through getInstance. insertConversation copies a Conversation's getters into columns
 * and then writes its messages through MessageDatabase under the newest conversation id.
 * getConversations rebuilds Conversation objects row by row, asking MessageDatabase for each row's
 * messages and its highest author id. Updates, deletes and the unread counter all address a row by
 * its id. Schema changes go through the version number in the constructor together with matching
 * steps in onCreate and onUpgrade.
 */
package f.industries.fakemessagex.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import f.industries.fakemessagex.Utils.Pair;

import java.util.ArrayList;

//Si occupa di gestire le conversazioni nel database
public class ConversationDatabase extends SQLiteOpenHelper
{
    //dichiarazione variabile globale istanza della classe
    private static ConversationDatabase instance = null;

    public ConversationDatabase(Context context)
    {
        // Raising the version number makes existing installs run onUpgrade with their old version;
        // a new column must also be added to onCreate for fresh installs.
        super(context, "conversazioniWhatsapp.db", null, 10);
    }

    //ritorna l'istanza di questa classe per lavorare sempre con la stessa
    public static synchronized ConversationDatabase getInstance(Context context)
    {
        // The first caller's context is the one kept; later calls get the same helper whatever
        // context they pass.
        if (instance == null)
            instance = new ConversationDatabase(context);
        return instance;
    }

    /**
     * Orders by id descending with LIMIT 1, so the loop runs at most once; an empty table gives 0.
     */
    public int getLastId(){
        int id=0;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM `conversazioni` ORDER BY `id` DESC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            do{
                id = cursor.getInt(cursor.getColumnIndex("id"));
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return id;
    }
    //aggiunta di una nuova conversazione al database
    public long insertConversation(Conversation conv, MessageDatabase mdb, int isGroup) {
        ContentValues contentValues=new ContentValues();
        contentValues.put("friendName", conv.getFriendName());
        contentValues.put("lastSeen", conv.getLastSeen());
        contentValues.put("lastSeenType", conv.isLastSeenTime()?1:0);
        contentValues.put("isUnknown", conv.isUnknown()?1:0);
        contentValues.put("userPictureUrl", conv.getUserPictureUrl());
        contentValues.put("backgroundImageUrl", conv.getBackgroundImageUrl());
        contentValues.put("statusDate", conv.getStatusDate());
        contentValues.put("statusText", conv.getStatusText());
        // The group flag comes from the isGroup argument rather than conv.getGroupFlag(), whereas
        // updateConversation uses the getter.
        contentValues.put("isGroup", isGroup);
        contentValues.put("phoneNumber", conv.getPhoneNumber());
        contentValues.put("phoneType", conv.getPhoneType());
        contentValues.put("unreadCount", conv.getUnreadCount());
        contentValues.put("readStatus", conv.getReadStatus());
        contentValues.put("creatorId", conv.getCreatorId());

        SQLiteDatabase db=this.getWritableDatabase();

        // SQLiteDatabase.insert returns the new row id, or -1 on failure; this value is what the
        // method returns.
        long index= db.insert("conversazioni", null, contentValues);
        // Messages are attached to the highest id in the table, which after a successful insert is
        // the row just added.
        int a=getLastId();
        if(conv.getMessages()!=null)
            for(int i=0;i< conv.getMessages().size();i++) {
                mdb.insertMessage(a,conv.getMessages().get(i));
            }
        return index;
    }
    //ritorna l'arraylist di conversazioni che si ha per poterle aprire
    public ArrayList<Conversation> getConversations(MessageDatabase mdb){
        // -1 selects every row, because the single-row branch only applies to ids of 0 or more.
        return getConversations(mdb, -1);
    }
    /**
     * An id of 0 or more reads only the conversation with that id, so that call gets a list of at
     * most one element.
     */
    public ArrayList<Conversation> getConversations(MessageDatabase mdb, int id){
        ArrayList<Conversation> list=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM `conversazioni` ";
        // The id is passed as a bound argument rather than concatenated into the SQL.
        Cursor cursor = id >= 0 ? db.rawQuery(sql + "WHERE `id` = ?", new String[]{String.valueOf(id)}) : db.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            do{
                int index=cursor.getInt(cursor.getColumnIndex("id"));
                String name=cursor.getString(cursor.getColumnIndex("friendName"));
                String lastSeen=cursor.getString(cursor.getColumnIndex("lastSeen"));
                int lastSeenType=cursor.getInt(cursor.getColumnIndex("lastSeenType"));
                boolean unknown=(cursor.getInt(cursor.getColumnIndex("isUnknown")) != 0);
                String picture=cursor.getString(cursor.getColumnIndex("userPictureUrl"));
                String bg=cursor.getString(cursor.getColumnIndex("backgroundImageUrl"));
                String statusDate=cursor.getString(cursor.getColumnIndex("statusDate"));
                String statusText=cursor.getString(cursor.getColumnIndex("statusText"));
                int isGroup=cursor.getInt(cursor.getColumnIndex("isGroup"));
                String phoneNumber=cursor.getString(cursor.getColumnIndex("phoneNumber"));
                String phoneType=cursor.getString(cursor.getColumnIndex("phoneType"));
                int unreadCount=cursor.getInt(cursor.getColumnIndex("unreadCount"));
                int readStatus=cursor.getInt(cursor.getColumnIndex("readStatus"));
                int creatorId=cursor.getInt(cursor.getColumnIndex("creatorId"));
                // One message query runs per conversation row, so loading every conversation costs
                // one query per chat.
                Pair<ArrayList   <FakeMessage>, Integer> messagesResult=mdb.getMessagesByConversation(index);
                ArrayList    <FakeMessage>messages=messagesResult.first;
                Conversation conv=new Conversation();
                conv.conversationId=index;

                conv.setFriendName(name);
                // A stored lastSeenType of 1 is read back as "last seen is a time"; any other
                // value means plain text.
                conv.setLastSeen(lastSeen, lastSeenType==1);
                conv.setUserPictureUrl(picture);
                conv.setMessages(messages);
                conv.setBackgroundImageUrl(bg);
                conv.setStatusDate(statusDate);
                conv.setStatusText(statusText);
                conv.setPhoneNumber(phoneNumber);
                conv.setPhoneType(phoneType);
                conv.setGroupFlag(isGroup);
                conv.maxMessageType= messagesResult.second;
                conv.setUnreadCount(unreadCount);
                conv.setReadStatus(readStatus);
                conv.setUnknown(unknown);
                conv.setCreatorId(creatorId);
                list.add(conv);
                // With a specific id the first matching row is returned at once, closing the
                // cursor and database before leaving.
                if(id>=0){
                    cursor.close();
                    db.close();
                    return list;
                }
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }


    //metodo per aggiornare la conversazione nel database
    public void updateConversation(Conversation conv){
        //si creano i valori da mettere nel database
        ContentValues contentValues=new ContentValues();
        // Every column is overwritten from the object, so a Conversation must be fully loaded (for
        // example through getConversations) before it is passed here.
        contentValues.put("friendName", conv.getFriendName());
        contentValues.put("lastSeen", conv.getLastSeen());
        contentValues.put("lastSeenType", conv.isLastSeenTime()?1:0);
        contentValues.put("isUnknown", conv.isUnknown()?1:0);
        contentValues.put("userPictureUrl", conv.getUserPictureUrl());
        contentValues.put("backgroundImageUrl", conv.getBackgroundImageUrl());
        contentValues.put("statusDate", conv.getStatusDate());
        contentValues.put("statusText", conv.getStatusText());
        contentValues.put("isGroup", conv.getGroupFlag());
        contentValues.put("phoneNumber", conv.getPhoneNumber());
        contentValues.put("phoneType", conv.getPhoneType());
        contentValues.put("unreadCount", conv.getUnreadCount());
        contentValues.put("readStatus", conv.getReadStatus());
        contentValues.put("creatorId", conv.getCreatorId());
        //apriamo un db di scrittura e aggiorniamo il valore nella tabella
        SQLiteDatabase db=this.getWritableDatabase();
        //aggiorniamo la conversazione identificata dal suo id
        db.update("conversazioni", contentValues, "`id`="+conv.conversationId, null);

    }
    //metodo di delete della conversazione dal db
    public boolean deleteConversation(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        int condition= db.delete("conversazioni", "`id`='" + id+"'", null);
        //cancello la conversazione dal database
        return condition > 0;
    }
    public void incrementUnreadCount(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        // The increment happens inside SQL, so no read of the current count is needed; an unknown
        // id changes no rows.
        db.execSQL("UPDATE conversazioni SET unreadCount = unreadCount + 1 WHERE id = " + id);
    }
    //metodo che viene chiamato quando il database viene creato per la prima volta
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get every column at once; readStatus defaults to -1 and creatorId to -1,
        // matching the onUpgrade steps.
        db.execSQL("CREATE TABLE IF NOT EXISTS `conversazioni` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `friendName` VARCHAR, `lastSeen` VARCHAR, `userPictureUrl` VARCHAR, `backgroundImageUrl` VARCHAR, `statusDate` VARCHAR, `statusText` VARCHAR, `isGroup` INTEGER DEFAULT 0, `phoneNumber` VARCHAR, `phoneType` VARCHAR, `unreadCount` INTEGER DEFAULT 0, `readStatus` INTEGER DEFAULT -1, `lastSeenType` INTEGER DEFAULT 0, `isUnknown` INTEGER DEFAULT 0, `creatorId` INTEGER DEFAULT -1);");
    }

    /**
     * Each step is guarded by oldVersion < n, so an install on any older version runs every later
     * step in order. For example, from version 5 it adds readStatus, resets it, then adds
     * lastSeenType, isUnknown and creatorId.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //invocato quando viene modificata la struttura del db quindi si aggiungo colonne
        if(oldVersion < 2)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN statusDate VARCHAR;");
        if(oldVersion < 2)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN statusText VARCHAR;");
        if(oldVersion < 3)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN isGroup INTEGER DEFAULT 0;");
        if(oldVersion < 4)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN phoneNumber VARCHAR;");
        if(oldVersion < 4)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN phoneType VARCHAR;");
        if(oldVersion < 5)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN unreadCount INTEGER DEFAULT 0;");
        if(oldVersion < 6)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN readStatus INTEGER DEFAULT -1;");
        // Sets readStatus to -1 on every existing row, including rows that already had a value.
        if(oldVersion < 7)
            db.execSQL("UPDATE conversazioni SET readStatus = -1;");
        if(oldVersion < 8)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN lastSeenType INTEGER DEFAULT 0;");
        if(oldVersion < 9)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN isUnknown INTEGER DEFAULT 0;");
        if(oldVersion < 10)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN creatorId INTEGER DEFAULT -1;");
    }
}
