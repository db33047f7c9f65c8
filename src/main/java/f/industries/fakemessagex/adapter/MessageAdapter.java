package f.industries.fakemessagex.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiUtils;
import com.vanniktech.emoji.one.EmojiOneProvider;

import f.industries.fakemessagex.ConversazioneActivity;
import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.Group.LabelGroup;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.MessageBinder;
import f.industries.fakemessagex.Utils.MessageTextUtils;
import f.industries.fakemessagex.Utils.transform.CircleTransform;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MessageAdapter extends ArrayAdapter {

    private Context context;
    private ConversazioneActivity activity;
    private ArrayList<FakeMessage> messages;
    private Conversation chat;
    public String avatarPath;
    public LabelGroup group;
    private boolean is24Hour;

    private SparseBooleanArray selectedItems;
    public HashMap<Integer, Conversation> chatsById;

    public MessageAdapter(Context context, ArrayList<FakeMessage> messages, Conversation selChat, String avatarPath, LabelGroup group, ConversazioneActivity activity, ArrayList<Conversation> chats) {
        super(context, 0, messages);
        EmojiManager.install(new EmojiOneProvider());
        this.activity = activity;
        this.context = context;
        this.messages = messages;
        this.chat = selChat;
        this.avatarPath = avatarPath;
        this.group = group;
        this.is24Hour = DateFormat.is24HourFormat(this.context);
        this.selectedItems = new SparseBooleanArray();
        chatsById = new HashMap<>();
        if(selChat.getGroupFlag() == 2) {
            for (Conversation chat : chats) {
                if (!chat.isGroup())
                    chatsById.put(chat.conversationId, chat);
            }
        }
    }

    private static int countLines(String str) {
        String[] lines = str.split("\r\n|\r|\n");
        return lines.length;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    //aggiungo padding
    // se è stellato aggiungo due spazi prima dello zero finale
    public static String withPadding(boolean stared, String body) {

        if (!stared) {
            //se non è stellato
            return body + "\u0000";
        }
        return body + "  \u0000";
    }

    public void clearSelection() {
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void removeByType(int type) {
        Iterator<FakeMessage> m = messages.iterator();
        while (m.hasNext()) {
            if (m.next().getAuthorId() == type) {
                m.remove();
            }
        }
    }

    public void setSelected(int position, boolean selected) {
        if (selected) {
            selectedItems.put(position, selected);
        } else {
            selectedItems.delete(position);
        }
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public FakeMessage getMessage(int position) {
        return messages.get(position);
    }

    public void toggleSelected(int position) {
        setSelected(position, !selectedItems.get(position));
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FakeMessage message = getMessage(position);
        int type = message.getAuthorId();

        int resAudio;
        int res;
        if (type == 0) {
            resAudio = R.layout.wa_message_row_me_audio;
            res = R.layout.wa_message_row_me;
            if (!message.isAudio()) {
                if (message.getMediaPath() == null) {//if is text
                    res = R.layout.wa_message_row_me;
                } else {
                    res = R.layout.wa_message_row_me_photo; //is image
                }
            } else {
                res = resAudio;
            }
        } else {
            resAudio = R.layout.wa_message_row_friend_audio;
            res = R.layout.wa_message_row_friend;
            if (!message.isAudio()) {
                if (message.getMediaPath() == null) {//if is text
                    res = R.layout.wa_message_row_friend;
                } else {
                    res = R.layout.wa_message_row_friend_photo; //is image
                }
            } else {
                res = resAudio;
            }
        }

        if (type == -1) {
            res = R.layout.wa_message_row_data;
        } else if (type == -2) {
            res = R.layout.wa_message_row_unknow_user;
        } else if (type == -3) {
            res = R.layout.wa_message_row_security;
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(res, parent, false);

        //highlight if the item is selected
        if (selectedItems.get(position, false)) {
            convertView.findViewById(R.id.rootViewMsg).setBackgroundColor(ContextCompat.getColor(context, R.color.selected_item_bg));
        }

        if (type == -1) {
            TextView a = (TextView) convertView
                    .findViewById(R.id.txt_messaggio);
            a.setText(message.text);
        } else if (type == -2) {
            //notifica utente esterno al gruppo

        } else if (type == -3) {
            //notifica cripto in gruopo
            TextView a = (TextView) convertView
                    .findViewById(R.id.txt_messaggio);
            a.setText(MessageTextUtils.insertIcon(
                    "  " + getContext().getString(R.string.cripto_desc),
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_security_lock), a.getPaint(), 0, 1));

        } else {

            if (type != 0) {
                //se è NOME
                EmojiTextView txt_nome_utente = (EmojiTextView) convertView.findViewById(R.id.txt_nome_utente);
                txt_nome_utente.setEmojiSize(((int) (txt_nome_utente.getTextSize() * 1.3)));
                if (chat.isGroup() && this.group != null) {

                    GroupLabel groupLabel = this.group.getById(type);
                    if (groupLabel != null) {
                        if (chat.getGroupFlag() == 2) {
                            if (chatsById.containsKey(groupLabel.conversationId))
                                txt_nome_utente.setText(chatsById.get(groupLabel.conversationId).getFriendName());
                            else
                                txt_nome_utente.setText("NOT FOUND!");
                        } else
                            txt_nome_utente.setText(groupLabel.name);
                        txt_nome_utente.setTextColor(groupLabel.getColorValue());
                    } else
                        txt_nome_utente.setText("NOT FOUND!");
                } else {
                    txt_nome_utente.getLayoutParams().height = 0;
                }
            }

            TextView txt_ora = (TextView) convertView
                    .findViewById(R.id.txt_messaggio_ora);

            ImageView stellato = (ImageView) convertView
                    .findViewById(R.id.imgStarred);
            //TIPO 2 AUDIO
            if (message.isAudio()) {

                final ImageView btnPlayaudio = (ImageView) convertView
                        .findViewById(R.id.btnPlayAudio);
                AppCompatSeekBar audioSeek = (AppCompatSeekBar) convertView.findViewById(R.id.audioSeekBar);
                TextView txt_durata_audio = (TextView) convertView.findViewById(R.id.durata_audio);
                txt_durata_audio.setText(message.getText());
                ImageView img_profilo = (ImageView) convertView.findViewById(R.id.imgFotoProfilo);

                if (type == 0) {// Recupero il path per mandare
                    // l'avatar dell'utente
                    File fileInMem = new File(avatarPath);
                    if (fileInMem.exists() && fileInMem.isFile()) {
                        Glide.with(context)
                                .load(fileInMem) //
                                .placeholder(R.drawable.avatar) //
                                .transform(new CircleTransform(context)) //
                                .into(img_profilo);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.avatar) //
                                .transform(new CircleTransform(context)) //
                                .into(img_profilo);
                    }

                } else {
                    //recupero il path avatar per il singolo mittente in base al tipo di chat
                    String url = chat.getUserPictureUrl();
                    if(chat.getGroupFlag() == 2) {
                        GroupLabel label = group.getById(type);
                        if(label != null)
                            if (chatsById.containsKey(label.conversationId))
                                url = chatsById.get(label.conversationId).getUserPictureUrl();
                            else
                                url=null;
                        else
                            url=null;
                    }

                    if (url != null && !url.isEmpty()) {

                        File fileInMem = new File(url);
                        if (fileInMem.exists() && fileInMem.isFile()) {
                            Glide.with(context)
                                    .load(fileInMem) //
                                    .placeholder(R.drawable.avatar) //
                                    .transform(new CircleTransform(context)) //
                                    .into(img_profilo);
                        } else {
                            Glide.with(context)
                                    .load(R.drawable.avatar) //
                                    .transform(new CircleTransform(context)) //
                                    .into(img_profilo);
                        }

                    } else {
                        Glide.with(context)
                                .load(R.drawable.avatar) //
                                .transform(new CircleTransform(context)) //
                                .into(img_profilo);
                    }
                    if (chat.isGroup()) {
                        RelativeLayout rl_sfondo = (RelativeLayout) convertView.findViewById(R.id.ly_audio);
                        ViewGroup.LayoutParams params = rl_sfondo.getLayoutParams();

                        // Changes the height to 66dp
                        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66.0f, context.getResources().getDisplayMetrics());
                        rl_sfondo.setLayoutParams(params);

                        FrameLayout fl_bottoni = (FrameLayout) convertView.findViewById(R.id.frame_bottoni);
                        fl_bottoni.setPadding(0, 14, 0, 4);

                        FrameLayout fl_controls = (FrameLayout) convertView.findViewById(R.id.controls);
                        fl_controls.setPadding(0, 14, 0, 4);
                    }
                }
                if (message.getMediaPath() != null) {
                    //sono live in locale
                    int d = -1;
                    try {
                        int min = Integer.parseInt(message.getText().split(":")[0]);
                        int sec = Integer.parseInt(message.getText().split(":")[1]);
                        d = (min * 60 + sec) * 10;
                    } catch (Exception e) {

                    }
                    if (d > 0) {
                        audioSeek.setMax(d);
                    }

                    if(activity != null)
                        btnPlayaudio.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                activity.toggleAudioPlayback(position);
                            }
                        });
                }

            } else {
                if (message.getMediaPath() == null) //TIPO 0 testo
                {
                    final EmojiTextView textView = (EmojiTextView) convertView
                            .findViewById(R.id.txt_messaggio);

                    if (message.getText().equals("❤")) {//se è un cuore
                        textView.setEmojiSize((int) (textView.getTextSize() * 5.0));//cuori emoji grandi
                        if (is24Hour)
                            textView.setText(
                                    withPadding(message.isStarred(),
                                            message.getText() + "            "));
                        else
                            textView.setText(withPadding(message.isStarred(),
                                    message.getText() + "                "));
                    } else {

                        textView.setEmojiSize((int) (textView.getTextSize() * 1.3)); //emoji testo

                        if (type == 0) {
                            if (is24Hour)
                                textView.setText(
                                        withPadding(message.isStarred(),
                                                message.getText() + "              "));
                            else
                                textView.setText(withPadding(message.isStarred(),
                                        message.getText() + "                  "));
                        } else {
                            if (is24Hour)
                                textView.setText(
                                        withPadding(message.isStarred(),
                                                message.getText() + "            "));
                            else
                                textView.setText(withPadding(message.isStarred(),
                                        message.getText() + "              "));

                        }


                        //conto le emoji per aggrandire il font
                        if (EmojiUtils.emojisCount(message.getText()) != 0) {
                            if (EmojiUtils.emojisCount(message.getText()) < 3) {
                                //se ci sono una o due emoji e il numero di elementi nel testetto è uguale al doppio delle emoji (ogni emoji ha l'emoji carattere e un altro per il modificatore..(quindi la lunghezza è doppia))
                                //allora setta emoji grandi
                                if (EmojiUtils.emojisCount(message.getText()) * 2 == message.getText().length()) {
                                    switch (EmojiUtils.emojisCount(message.getText())) {
                                        case 3:
                                            textView.setEmojiSize((int) (textView.getTextSize() * 1.5));
                                            break;
                                        case 2:
                                            textView.setEmojiSize((int) (textView.getTextSize() * 1.7));
                                            break;
                                        case 1:
                                            textView.setEmojiSize((int) (textView.getTextSize() * 1.9));
                                            break;

                                        default:
                                            break;
                                    }

                                    textView.setText(
                                            withPadding(message.isStarred(),"" + textView.getText()));
                                }

                            }
                        }


                    }

                    int countLine = countLines(textView.getText()
                            .toString());

                    //messaggio ricevuto di una sola riga:
                    //l'ora si adatta al contenuto
                    if (type >= 1) {
                        if (countLine == 1) {
                            ViewGroup.LayoutParams params = txt_ora
                                    .getLayoutParams();
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            txt_ora.setLayoutParams(params);
                        }
                    }
                } else { //TIPO 1 immagine

                    final ImageView imageView = (ImageView) convertView
                            .findViewById(R.id.img_messaggio);

                    if (message.type == FakeMessage.MessageType.VIDEO) {
                        //anteprima video
                        final ImageView btnPlay = (ImageView) convertView
                                .findViewById(R.id.btnPlayVideo);

                        btnPlay.setVisibility(View.VISIBLE);

                        //se mittente e' un video lo inserisco
                        TextView txtDurata = (TextView) convertView
                                .findViewById(R.id.txtDurataVideo);
                        ImageView imgDurata = (ImageView) convertView
                                .findViewById(R.id.imgDurataVideo);
                        txtDurata.setText(message.text);
                        imgDurata.setVisibility(View.VISIBLE);
                        txtDurata.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(message.getMediaPath()) //
                                .placeholder(R.drawable.imgnotfound) //
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        Glide
                                                .with(getContext())
                                                .load(R.drawable.ic_warning_white_36dp)
                                                .fitCenter()
                                                .dontAnimate()
                                                .into(btnPlay);
                                        return false;
                                    }
                                })
                                .into(imageView);
                    } else {
                        //se mittente è una foto lo inserisco normalmente
                        Glide.with(context)
                                .load(message.getMediaPath()) //
                                .placeholder(R.drawable.imgnotfound) //
                                .into(imageView);
                    }
                }
            }

            txt_ora.setText(message.getFormattedTime(is24Hour));

            // Se è importante mostro la stella

            stellato.setVisibility(message.isStarred() ? View.VISIBLE : View.INVISIBLE);
            if (message.type == FakeMessage.MessageType.IMAGE || message.type == FakeMessage.MessageType.VIDEO) {

                //aggiunta descrizione
                RelativeLayout lytImageDesc = (RelativeLayout) convertView.findViewById(R.id.lytImageDesc);
                if (message.type == FakeMessage.MessageType.VIDEO || message.getText().isEmpty()) {
                    lytImageDesc.setVisibility(View.GONE);
                } else {
                    lytImageDesc.setVisibility(View.VISIBLE);

                    txt_ora.setText("");
                    //la stella la METTO SOTTO
                    stellato.setVisibility(View.INVISIBLE);


                    final EmojiTextView textView2 = (EmojiTextView) convertView
                            .findViewById(R.id.txt_messaggio);

                    textView2.setEmojiSize((int) (textView2.getTextSize() * 1.3)); //emoji testo

                    if (type == 0) {
                        if (is24Hour)
                            textView2.setText(
                                    withPadding(message.isStarred(),
                                            message.getText() + "              "));
                        else
                            textView2.setText(withPadding(message.isStarred(),
                                    message.getText() + "                  "));
                    } else {
                        if (is24Hour)
                            textView2.setText(
                                    withPadding(message.isStarred(),
                                            message.getText() + "            "));
                        else
                            textView2.setText(withPadding(message.isStarred(),
                                    message.getText() + "              "));

                    }

                    TextView txt_ora2 = (TextView) convertView
                            .findViewById(R.id.txt_messaggio_ora_2);

                    ImageView stellato2 = (ImageView) convertView
                            .findViewById(R.id.imgStarred_2);


                    txt_ora2.setText(message.getFormattedTime(is24Hour));
                    stellato2.setVisibility(message.isStarred() ? View.VISIBLE : View.INVISIBLE);

                    if (type == 0) {
                        ImageView view2 = (ImageView) convertView
                                .findViewById(R.id.stato_lettura_2);
                        if (message.getReadStatus() == 0)
                            view2.setImageResource(R.drawable.v_1_gray);
                        else if (message.getReadStatus() == 1)
                            view2.setImageResource(R.drawable.v_2_gray);
                        else
                            view2.setImageResource(R.drawable.v_2_blues);
                        ImageView readStatusIcon = (ImageView) convertView
                                .findViewById(R.id.stato_lettura);
                        readStatusIcon.setVisibility(View.GONE);

                    }
                    convertView.findViewById(R.id.imgGradient).setVisibility(View.GONE);

                }
            }


            //Utilizzo degli estremi per scegliere il background della bolla
            //e metter margini
            ViewGroup layoutMessaggio = (ViewGroup) convertView.findViewById(R.id.layoutMessaggio);

            if (type == 0) {
                layoutMessaggio.setBackgroundResource(R.drawable.green_bubble_normal);
            } else {
                layoutMessaggio.setBackgroundResource(R.drawable.white_bubble_normal);
            }

            if (message.getReplyToId() > 0 && message.getParent() != null) {
                MessageBinder.bindParent(message.getParent(), chat, group, getContext(), convertView, chatsById, layoutMessaggio);
            }

            if (position > 0) {
                FakeMessage prev = getMessage(position - 1);

                if (prev.getAuthorId() == message.getAuthorId()) {
                    if (type == 0) {
                        layoutMessaggio.setBackgroundResource(R.drawable.green_bubble_second);
                    } else {
                        layoutMessaggio.setBackgroundResource(R.drawable.white_bubble_second);
                    }

                    setViewMargins(layoutMessaggio, 0, 1, 0, 0);
                    if (message.getAuthorId() != 0) {
                        EmojiTextView txt_nome_utente = (EmojiTextView) convertView.findViewById(R.id.txt_nome_utente);
                        if (chat.isGroup() && !message.isAudio()) {
                            txt_nome_utente.getLayoutParams().height = 0;
                        }
                    }
                } else {
                    setViewMargins(layoutMessaggio, 0, 7, 0, 0);
                }
            }

            if (type == 0) {
                //SETTA DISPLAY LETTURA
                ImageView view = (ImageView) convertView
                        .findViewById(R.id.stato_lettura);
                if (message.getReadStatus() == 0)
                    view.setImageResource(R.drawable.v_1_gray);
                else if (message.getReadStatus() == 1)
                    view.setImageResource(R.drawable.v_2_gray);
                else
                    view.setImageResource(R.drawable.v_2_blues);

            }
        }

        return convertView;
    }

    public static void setViewMargins(View aView, int left, int top, int right, int bottom) {
        if (aView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) aView.getLayoutParams()).setMargins(left, top, right, bottom);
            aView.requestLayout();
        }
    }
}
