package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.routing.RoutingMode;

/**
 * Builds a routing URL whose "tlv" value is written by buffer. Output follows write order, so the
 * constructor's entries always precede those from applyMode.
 */
public final class RoutingRequest extends UrlBuilder {

    public HexOutputWriter buffer;
    public RoutingRequest(String s, ApplicationContext applicationcontext) {
        super(s);
        addParam("tlv", "");
        buffer = new HexOutputWriter(query);
        buffer.writeTaggedInt((byte) 72, 1);
        buffer.writeTaggedInt((byte) 73, 4);
        buffer.writeTaggedInt((byte) 74, 3);
        buffer.writeTaggedInt((byte) 24, 2);
        buffer.writeTaggedInt((byte) 26, 44);
        buffer.writeTaggedInt((byte) 27, 110);
        buffer.writeByte((byte) 1);
        short word0 = 2;
        buffer.writeShort((short) 2);
        buffer.writeShort((short) word0);
        buffer.writeTaggedBoolean((byte) 99, true);
        buffer.writeTaggedBoolean((byte) 89, false);
        buffer.writeTaggedBoolean((byte) 88, false);
        buffer.writeTaggedBoolean((byte) -100, true);
        buffer.writeTaggedBoolean((byte) 71, true);
        String s1 = applicationcontext.getDefaultLanguage();
        if(s1 != null)
        {
            String s2 = LanguageMapper.map(s1);
            if(s2 != null)
            {
                s1 = s2;
            }
            try {
                // Language entry: byte 120, then a short length equal to the UTF-16LE byte count
                // plus 2 for the two trailing zero bytes; "en" gives 4 bytes and length 6.
                byte[] abyte0 = s1.getBytes("UTF-16LE");
                buffer.writeByte((byte) 120);
                int i= abyte0.length + 2;
                buffer.writeShort((short) i);
                for(int j= 0; j < abyte0.length;j++){
                    buffer.writeHex(abyte0[j]);
                }
                buffer.writeHex(0);
                buffer.writeHex(0);
                return;
            }catch(Exception exception)
            {
                // Encoding failure becomes an unchecked exception, so the constructor needs no
                // throws clause.
                throw new RuntimeException((new StringBuffer()).append("Could not convert to UTF-16LE").append(exception.getMessage()).toString());
            }
        }
    }

    public final void applyMode(RoutingMode maproutingmode) {
        int trafficMode;

        trafficMode = maproutingmode.getTrafficMode();
        // Traffic modes 0, 1 and 2 are written as 1, 0 and 2; any other value writes no traffic
        // entry.
        if(trafficMode == 2)
        {
            buffer.writeTaggedInt((byte) -85, 2);
        } else if(trafficMode == 1){
            buffer.writeTaggedInt((byte) -85, 0);
        }else if (trafficMode == 0) {
            buffer.writeTaggedInt((byte) -85, 1);
        }

        int k=0;
        int[] transportModes = maproutingmode.getTransportModes();
        // Transport modes OR bits into one flag word; mode 0 adds nothing and unknown modes throw.
        // The values overlap, e.g. modes 2 and 3 together give 4|5 = 5.
        for(int i = 0; i < transportModes.length;i++){
            switch(transportModes[i]){
                case 0:
                    break;

                case 1:
                    k|=2;
                    break;

                case 2:
                    k|=4;
                    break;

                case 3:
                    k|=5;
                    break;

                case 4:
                    k|=6;
                    break;

                default:
                    throw new IllegalArgumentException((new StringBuffer()).append("TransportMode not supported: ").append(transportModes[i]).toString());
            }
        }
        int routingType;
        switch(routingType = maproutingmode.getRoutingType())
        {
            // Type 0 sets bit 1 and falls through to break; types 1, 2, 3 and 5 add nothing.
            case 0:
                k|=1;
            case 1:
            case 2:
            case 3:
            case 5:
                break;

            case 4:
                k|=1024;
                break;
            default:
                throw new IllegalArgumentException((new StringBuffer()).append("RoutingType not supported: ").append(routingType).toString());
        }
        // Avoid options OR further bits into the same word, and unknown options are ignored.
        // avoidMotorway shares bit 4 with transport mode 2. avoidPublicTransport writes its own
        // entry at once, ahead of the combined entry.
        String as[] = maproutingmode.getRoutingOptions();
        for(int l = 0; l < as.length;l++)
        {
            if("avoidTollroad".equals(as[l]))
            {
                k|=32;
                continue;
            }
            if("avoidRailFerry".equals(as[l]))
            {
                k|=16;
                continue;
            }
            if("avoidTunnel".equals(as[l]))
            {
                k|=8;
                continue;
            }
            if("avoidMotorway".equals(as[l]))
            {
                k|=4;
                continue;
            }
            if("avoidPublicTransport".equals(as[l]))
            {
                buffer.writeTaggedInt((byte) -98, 14);
            }
        }

        // All flags go out in one entry, e.g. transport mode 1 with avoidTollroad gives 2|32 = 34.
        buffer.writeTaggedInt((byte) 35, k);
        buffer.writeTaggedBoolean((byte) 71, true);
    }
}
