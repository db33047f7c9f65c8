package f.industries.fakemessagex.Utils;

// A recorded voice note: its file and its length as "mm:ss".
public class AudioClip {
    public String path;
    public String duration;
}
