package app.hcnet;

/**
 * What HcNetStreamClient needs to open a stream on a device logged in through the HCNet SDK: the
 * login id, the channel to preview or play back, the link mode (startPreview turns 1 into
 * lLinkMode 0 and any other value into Integer.MIN_VALUE) and the channel used for voice talk.
 */
public class HcStreamParam {
    public int userId;
    public int channel;
    public int linkMode;
    public int voiceChannel;
}
