/*
 * Holds shared UI data as static fields: colour tables, the intro and credits text arrays, a tip
 * lookup and font metrics. The font and its metrics are final and assigned only in the static
 * initializer, so they are set once, when the class loads, before any other code can read them.
 * getTip picks a string by id and needs none of this state.
 */
import javax.microedition.lcdui.Font;

public final class GameInfo {
    public static final int[] menuColors = {
        15663672, 1550551, 15720448, 10957058
    };
    
    // Never read.
    private static final byte[] byteTable = new byte[] {
        -120, -119, -118, -117, -116, -115, -114, -113, -112, -111, -110
    };
    
    /**
     * The first entry is 1; the other five are 24-bit RGB values written in hex.
     */
    public static final int[] paletteColors = {
        1, 0xFFFFFF, 0, 0xFF0000, 0x00FF00, 0x0000FF
    };
    
    /**
     * Each element is one short line of text. The array is public and not final, so other classes
     * can replace the whole array or single entries.
     */
    public static String[] introTexts = new String[] {
        "<\u6e38\u620f\u7b80\u4ecb>",
        "\u97e9\u7acb\u9003\u79bb\u88ab\u9b54",
        "\u9053\u653b\u9677\u7684\u8d8a\u56fd",
        "\u9041\u8d70\u4e71\u661f\u6d77\uff0c",
        "\u6f5c\u5fc3\u4fee\u70bc\uff0c\u7ec8",
        "\u91d1\u4e39\u5927\u6210\u3002\u5e76",
        "\u7ed3\u8bc6\u4e86\u8273\u7f8e\u60ca",
        "\u4eba\u7684\u5143\u7476\u548c\u98ce",
        "\u534e\u7edd\u4ee3\u7684\u7d2b\u7075",
        "\u4e0d\u6599\u5374\u5377\u5165\u661f",
        "\u5bab\u548c\u5404\u5927\u6d3e\u7cfb",
        "\u52bf\u529b\u4e4b\u4e89\uff0c\u6f14",
        "\u7ece\u51fa\u4e00\u5e55\u5e55\u60ca",
        "\u9669\u523a\u6fc0\u7684\u6545\u4e8b",
        "",
        "<\u64cd\u4f5c\u8bf4\u660e>",
        "\u65b9\u5411\u952e\uff1a\u3000\u3000",
        "\u63a7\u5236\u79fb\u52a8\u65b9\u5411",
        "\u4e2d\u5fc3\u952e\uff1a\u3000\u3000",
        "\u786e\u5b9a\u3001\u5bf9\u8bdd\u3001",
        "\u5b9d\u7bb1\u3000\u3000\u3000\u3000",
        "\u4efb\u52a1\u952e\uff1a",
        "\u67e5\u770b\u4efb\u52a1",
        "\u98de\u884c\u952e\uff1a",
        "\u5fa1\u5251\u98de\u884c",
        "\u836f\u56ed\u952e\uff1a",
        "\u836f\u56ed",
        "",
        "\u5de6\u8f6f\u952e\uff1a\u83dc\u5355",
        "\u53f3\u8f6f\u952e\uff1a\u5546\u5e97",
        ""
    };
    
    /**
     * Like introTexts, each element is one line, and empty strings separate groups of lines.
     */
    public static String[] creditTexts = new String[] {
        "<\u6e38\u620f\u540d\u79f0>",
        "\u51e1\u4eba\u4fee\u4ed9\u4f202",
        "\u4e71\u661f\u6d77",
        "",
        "<\u6e38\u620f\u5f00\u53d1\u5546>",
        "\u793a\u4f8b\u6e38\u620f",
        "\u5de5\u4f5c\u5ba4",
        "",
        "",
        "<\u5ba2\u670d\u7535\u8bdd>",
        "000-0000",
        "0000-000",
        "<\u5ba2\u670d\u90ae\u7bb1>",
        "cs@",
        "studio.example",
        ""
    };
    
    /**
     * These five fields can only be assigned in the static block at the end of the class.
     */
    public static final Font font;
    public static final int fontHeight;
    public static final int sampleCharWidth;
    public static final int halfFontHeight;
    public static final int lineSpacing;

    /**
     * Ids 0 to 5 each return their own string. Any other id, including negative ones, falls
     * through to the default text, so callers never get null.
     */
    public static String getTip(int id) {
        switch (id) {
            case 0:
                return "\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u52a0\u6d41\u7545";
            case 1:
                return "\u6e38\u620f\u7cfb\u7edf\u4e2d\u53ef\u4ee5\u5373\u65f6\u4fdd\u5b58\u6e38\u620f";
            case 2:
                return "\u6e38\u620f\u4e2d\u98de\u884c\u952e\u4f7f\u7528\u5fa1\u5251\u98de\u884c\uff0c\u7a7f\u8d8a\u969c\u788d\u4e0d\u89e6\u654c";
            case 3:
                return "\u6e38\u620f\u4e2d\u4efb\u52a1\u952e\u53ef\u4ee5\u5feb\u901f\u67e5\u770b\u4efb\u52a1";
            case 4:
                return "\u4f7f\u7528\u65a9\uff0c\u8f7b\u677e\u79d2\u6740\u672c\u6b21\u6218\u6597\u5168\u90e8\u602a";
            case 5:
                return "\u82f1\u96c4\u6b7b\u4ea1\u540e\uff0c\u53ef\u4ee5\u5728\u6218\u6597\u7ed3\u675f\u540e\u5403\u836f\u590d\u6d3b";
            default:
                return "\u5982\u679c\u4f4e\u4e8e\u602a\u7269\u7b49\u7ea7\uff0c\u53ef\u4ee5\u5728\u9002\u5408\u5730\u70b9\u6253\u602a\u7ec3\u7ea7";
        }
    }
    
    static {
        Font.getDefaultFont();
        // In MIDP, face 0, style 0 and size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
        font = Font.getFont(0, 0, 8);
        fontHeight = font.getHeight();
        // This stores the advance width of one CJK ideograph, so callers can size full-width text
        // with one measurement.
        sampleCharWidth = font.charWidth('\u6211');
        // The shift rounds down. For example, a height of 15 gives 7.
        halfFontHeight = fontHeight >> 1;
        // Four pixels are added between lines. For example, a height of 15 gives a spacing of 19.
        lineSpacing = fontHeight + 4;
    }
}
