/*
 * Keeps every message in the "messaggiWA" table, linked to its conversation by conversationId and
 * to its author by the "type" column, which holds the author id. The message kind is stored as the
 * ordinal of FakeMessage.MessageType, so reordering that enum changes how stored rows are read
 * back. getMessagesByConversation rebuilds FakeMessage objects, links each reply to the message it
 * answers and reports the highest author id. ConversationDatabase calls insertMessage and
 * getMessagesByConversation while saving and loading conversations.
 */
package f.industries.fakemessagex.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import f.industries.fakemessagex.Utils.Pair;

import java.util.ArrayList;

public class MessageDatabase extends SQLiteOpenHelper
{
    //dichiarazione variabile globale istanza della classe
    private static MessageDatabase instance = null;

    public MessageDatabase(Context context)
    {
        // Raising this version runs onUpgrade on existing installs; new columns also belong in
        // onCreate.
        super(context, "messaggiWhatsapp.db", null, 6);
    }

    //ritorna l'istanza di questa classe per lavorare sempre con la stessa
    public static synchronized MessageDatabase getInstance(Context context)
    {
        if (instance == null)
            instance = new MessageDatabase(context);
        return instance;
    }

    /**
     * The columns are filled from these particular getters. getFormattedTime(true) supplies
     * "time", getAuthorId supplies "type", isStarred supplies "isStarred" and getReplyToId supplies
     * "replyTo". getMessagesByConversation reads them back with the matching setters.
     */
    public long insertMessage(int convId, FakeMessage msg) {
        ContentValues contentValues=new ContentValues();
        contentValues.put("conversationId", convId);
        contentValues.put("message", msg.getText());
        contentValues.put("picture", msg.getMediaPath());
        contentValues.put("time", msg.getFormattedTime(true));
        contentValues.put("type", msg.getAuthorId());
        contentValues.put("readStatus", msg.getReadStatus());
        // The ordinal is stored, so the position of each MessageType constant is part of the file
        // format.
        contentValues.put("messageType", msg.type.ordinal());
        contentValues.put("isStarred", msg.isStarred() ? 1 : 0);
        contentValues.put("replyTo", msg.getReplyToId());
        return this.getWritableDatabase().insert("messaggiWA", null, contentValues);
    }
    /**
     * Applies the same read status to every message of the conversation in one statement.
     */
    public void updateReadStatusByConversation(int convId, int readStatus){
        ContentValues contentValues=new ContentValues();
        contentValues.put("readStatus", readStatus);
        this.getWritableDatabase().update("messaggiWA", contentValues, "`conversationId`="+convId, null);
    }
    //metodo per aggiornare il messaggio con l'id nel database
    public void updateMessage(int id, int conversationId, String content, String time, int authorId, int readStatus, boolean starred, int replyTo){
        //si creano i valori da mettere nel database
        ContentValues contentValues=new ContentValues();
        // picture and messageType are not part of this update, so media path and kind keep their
        // stored values.
        contentValues.put("conversationId", conversationId);
        contentValues.put("message", content);
        contentValues.put("time", time);
        contentValues.put("type", authorId);
        contentValues.put("readStatus",readStatus);
        contentValues.put("isStarred", starred ? 1 : 0);
        contentValues.put("replyTo", replyTo);
        SQLiteDatabase db=this.getWritableDatabase();
        db.update("messaggiWA", contentValues, "`id`="+id, null);

    }
    public boolean deleteMessage(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        int condition= db.delete("messaggiWA", "`id`='" + id+"'", null);
        //cancello il messaggio dal database
        return condition > 0;
    }
    public boolean deleteMessagesByConversation(int convId){
        SQLiteDatabase db = this.getReadableDatabase();
        int condition= db.delete("messaggiWA", "`conversationId`='" + convId+"'", null);
        //cancello i messaggi dal database
        return condition > 0;
    }
    /**
     * Works across all conversations: every message whose author id equals type is removed.
     */
    public boolean deleteMessagesByType(int type){
        SQLiteDatabase db = this.getReadableDatabase();
        int condition= db.delete("messaggiWA", "`type`='" + type+"'", null);
        //cancello i messaggi dal database
        return condition > 0;
    }
    // Deletes one group member's lines in one chat only; in groups the type is the member's row id.
    public boolean deleteMessagesByConversationAndType(int convId, int type){
        SQLiteDatabase db = this.getReadableDatabase();
        int condition= db.delete("messaggiWA", "`conversationId`=? AND `type`=?", new String[]{String.valueOf(convId), String.valueOf(type)});
        return condition > 0;
    }
    /**
     * getMessagesByConversation only links replies whose replyTo is above 0, so setting it to 0
     * makes those messages load as ordinary messages.
     */
    public void clearReplyTo(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE messaggiWA SET replyTo = '0' WHERE replyTo = '" + id + "';");
    }
    //ritorna tutti i messaggi di una conversazione sotto forma di arraylist
    public Pair<ArrayList    <FakeMessage>, Integer> getMessagesByConversation(int id){
        // Starting at 1 keeps the result at 1 or more, even with no messages or only negative
        // author ids.
        int maxType=1;
        //dichiaro l'arraylist da ritornare
        ArrayList    <FakeMessage>list=new ArrayList   <>();
        //prendo tutti i messaggi della conversazione

        SparseArray<FakeMessage> m = new SparseArray<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM `messaggiWA` WHERE `conversationId`="+id;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            do{
                int index=cursor.getInt(cursor.getColumnIndex("id"));
                String mex=cursor.getString(cursor.getColumnIndex("message"));
                String pic=cursor.getString(cursor.getColumnIndex("picture"));
                String time=cursor.getString(cursor.getColumnIndex("time"));
                int authorId=cursor.getInt(cursor.getColumnIndex("type"));
                int readStatus=cursor.getInt(cursor.getColumnIndex("readStatus"));
                int msgType=cursor.getInt(cursor.getColumnIndex("messageType"));
                boolean isStarred = cursor.getInt(cursor.getColumnIndex("isStarred")) != 0;
                int replyTo=cursor.getInt(cursor.getColumnIndex("replyTo"));
                // The stored ordinal indexes MessageType.values(), so it must be a valid position
                // in the enum.
                FakeMessage msg=new FakeMessage(FakeMessage.MessageType.values()[msgType]);
                msg.setId(index);
                msg.setText(mex);
                msg.setMediaPath(pic);
                msg.setTime(time);
                msg.setAuthorId(authorId);
                msg.setReadStatus(readStatus);
                msg.setStarred(isStarred);
                msg.setReplyToId(replyTo);
                list.add(msg);
                m.put(index, msg);
                if(authorId > maxType) maxType = authorId;
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();

        //collega ogni risposta al messaggio a cui risponde
        for (int i = 0; i < m.size(); i++)
        {
            FakeMessage msg = m.get(m.keyAt(i));
            // A replyTo id with no matching row in this conversation finds no parent, and the
            // message keeps no parent link.
            if(msg.getReplyToId() > 0) {
                FakeMessage parent = m.get(msg.getReplyToId());
                if(parent != null) {
                    msg.setParent(parent);
                }
            }
        }

        m.clear();

        // The list keeps the cursor's row order, since the query has no ORDER BY.
        return new Pair<>(list, maxType);
    }

    //metodo che viene chiamato quando il database viene creato per la prima volta
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `messaggiWA` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `conversationId` INTEGER, `message` VARCHAR, `picture` VARCHAR, `time` VARCHAR, `type` INTEGER, `readStatus` INTEGER, `messageType` INTEGER,`isStarred` INTEGER DEFAULT 0,`replyTo` INTEGER DEFAULT 0)");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(oldVersion < 2)
            db.execSQL("ALTER TABLE messaggiWA ADD COLUMN isAudio BOOLEAN;");
        // Derives messageType from older columns in a set order, each later UPDATE overriding
        // earlier ones. All rows start as TEXT, isAudio = 1 becomes AUDIO, non-audio rows with a
        // picture become IMAGE, then any row with a negative type becomes OTHER. So a row with
        // isAudio = 1 and type -1 ends up as OTHER. Image rows then have their text cleared.
        if(oldVersion < 3) {
            db.execSQL("ALTER TABLE messaggiWA ADD COLUMN messageType INTEGER;");
            db.execSQL("UPDATE messaggiWA SET messageType = " + FakeMessage.MessageType.TEXT.ordinal() + ";");
            db.execSQL("UPDATE messaggiWA SET messageType = " + FakeMessage.MessageType.AUDIO.ordinal() + " WHERE isAudio = 1;");
            db.execSQL("UPDATE messaggiWA SET messageType = " + FakeMessage.MessageType.IMAGE.ordinal() + " WHERE isAudio = 0 AND picture != '';");
            db.execSQL("UPDATE messaggiWA SET messageType = " + FakeMessage.MessageType.OTHER.ordinal() + " WHERE type < 0;");
            db.execSQL("UPDATE messaggiWA SET message = '' WHERE messageType = " + FakeMessage.MessageType.IMAGE.ordinal() + ";");
       }
        // No step exists for version 4; versions 5 and 6 each add one column with a default.
        if(oldVersion < 5)
            db.execSQL("ALTER TABLE messaggiWA ADD COLUMN isStarred INTEGER DEFAULT 0;");
        if(oldVersion < 6)
            db.execSQL("ALTER TABLE messaggiWA ADD COLUMN replyTo INTEGER DEFAULT 0;");
    }
    /**
     * An empty body replaces SQLiteOpenHelper's default downgrade exception, so an older build
     * opens a newer file with its schema left as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
