package f.industries.fakemessagex.Utils;

// Posted on the event bus when a chat changed outside its screen (a scheduled message arrived).
public class ChatEvent {
    public enum ChatEventType {
        NEW_MESSAGE
    }

    public final ChatEventType type;
    public final int chatId;

    public ChatEvent(ChatEventType type, int chatId) {
        this.type = type;
        this.chatId = chatId;
    }
}
