/*
 * Builds a routing URL whose "tlv" parameter is followed by entries written through
 * HexOutputWriter over the inherited query. The constructor writes a fixed preamble of tagged
 * values. When the context has a default language, it also writes a UTF-16LE language entry,
 * mapped through LanguageMapper when a mapping exists. applyMode then appends traffic, flag and
 * option entries from a RoutingMode. Both write to buffer in sequence, so applyMode's entries
 * always follow the constructor's.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.routing.RoutingMode;

public final class RoutingRequest extends UrlBuilder {

    public HexOutputWriter buffer;
    public RoutingRequest(String url, ApplicationContext context) {
        super(url);
        addParam("tlv", "");
        // The writer is built over the inherited query, which at this point already holds the
        // empty tlv parameter.
        buffer = new HexOutputWriter(query);
        buffer.writeTaggedInt((byte) 72, 1);
        buffer.writeTaggedInt((byte) 73, 4);
        buffer.writeTaggedInt((byte) 74, 3);
        buffer.writeTaggedInt((byte) 24, 2);
        buffer.writeTaggedInt((byte) 26, 44);
        buffer.writeTaggedInt((byte) 27, 110);
        buffer.writeByte((byte) 1);
        buffer.writeShort((short) 2);
        buffer.writeShort((short) 2);
        buffer.writeTaggedBoolean((byte) 99, true);
        buffer.writeTaggedBoolean((byte) 89, false);
        buffer.writeTaggedBoolean((byte) 88, false);
        buffer.writeTaggedBoolean((byte) -100, true);
        buffer.writeTaggedBoolean((byte) 71, true);
        String language = context.getDefaultLanguage();
        if(language != null)
        {
            String mapped = LanguageMapper.map(language);
            if(mapped != null)
            {
                language = mapped;
            }
            try {
                // The language is written as a tag, a length and its UTF-16LE bytes plus two zero
                // bytes, with the length counting the zeros. For example, "en" encodes to 4 bytes,
                // so a length of 6 is written.
                byte[] bytes = language.getBytes("UTF-16LE");
                buffer.writeByte((byte) 120);
                int length= bytes.length + 2;
                buffer.writeShort((short) length);
                for(int j= 0; j < bytes.length;j++){
                    buffer.writeHex(bytes[j]);
                }
                buffer.writeHex(0);
                buffer.writeHex(0);
                return;
            }catch(Exception exception)
            {
                // Any encoding failure is rethrown unchecked, so the constructor never completes
                // with a partly written language entry.
                throw new RuntimeException((new StringBuffer()).append("Could not convert to UTF-16LE").append(exception.getMessage()).toString());
            }
        }
    }

    public final void applyMode(RoutingMode mode) {
        int trafficMode;

        trafficMode = mode.getTrafficMode();
        // Traffic modes 0, 1 and 2 are written options 1, 0 and 2; any other value writes no traffic
        // entry.
        if(trafficMode == 2)
        {
            buffer.writeTaggedInt((byte) -85, 2);
        } else if(trafficMode == 1){
            buffer.writeTaggedInt((byte) -85, 0);
        }else if (trafficMode == 0) {
            buffer.writeTaggedInt((byte) -85, 1);
        }

        // Flags are ORed together from the transport modes, the routing type and the avoid
        // options. For example, transport mode 1, routing type 0 and avoidTollroad give 2|1|32 =
        // 35.
        int flags=0;
        int[] transportModes = mode.getTransportModes();
        // Transport mode 0 adds no bit, and any value outside 0 to 4 throws
        // IllegalArgumentException before the flags entry is written.
        for(int i = 0; i < transportModes.length;i++){
            switch(transportModes[i]){
                case 0:
                    break;

                case 1:
                    flags|=2;
                    break;

                case 2:
                    flags|=4;
                    break;

                case 3:
                    flags|=5;
                    break;

                case 4:
                    flags|=6;
                    break;

                default:
                    throw new IllegalArgumentException((new StringBuffer()).append("TransportMode not supported: ").append(transportModes[i]).toString());
            }
        }
        int routingType;
        // Routing type 0 sets bit 1 and falls through to the break shared by types 1, 2, 3 and 5,
        // which add nothing. Type 4 sets 1024, and any other type throws.
        switch(routingType = mode.getRoutingType())
        {
            case 0:
                flags|=1;
            case 1:
            case 2:
            case 3:
            case 5:
                break;

            case 4:
                flags|=1024;
                break;
            default:
                throw new IllegalArgumentException((new StringBuffer()).append("RoutingType not supported: ").append(routingType).toString());
        }
        String[] options = mode.getRoutingOptions();
        for(int j = 0; j < options.length;j++)
        {
            if("avoidTollroad".equals(options[j]))
            {
                flags|=32;
                continue;
            }
            if("avoidRailFerry".equals(options[j]))
            {
                flags|=16;
                continue;
            }
            if("avoidTunnel".equals(options[j]))
            {
                flags|=8;
                continue;
            }
            if("avoidMotorway".equals(options[j]))
            {
                flags|=4;
                continue;
            }
            // avoidPublicTransport writes its own entry immediately instead of setting a flag, so
            // that entry comes before the flags entry. Unrecognised option strings are ignored.
            if("avoidPublicTransport".equals(options[j]))
            {
                buffer.writeTaggedInt((byte) -98, 14);
            }
        }

        // The flags entry is written once, after all modes, the routing type and the options have
        // been folded in.
        buffer.writeTaggedInt((byte) 35, flags);
        buffer.writeTaggedBoolean((byte) 71, true);
    }
}
