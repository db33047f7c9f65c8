package f.industries.fakemessagex.Utils;

import f.industries.fakemessagex.WhatsappManager.Conversation;

// Told when the picture of a chat row is tapped.
public interface ChatClickListener {
    void onItemClick(Conversation chat, int position);
}
