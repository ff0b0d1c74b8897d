import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The genuine-activation (purchase) screen, shown by the menu's start while the game is not
 * activated. It shows the product, its price and the service number. Confirm asks the operator's
 * SMS billing to charge the price; once paid, the activation flag is set, saved to record LD1,
 * and the game is shown again. Back returns to the game unchanged.
 */
final class ActivationScreen extends Form implements CommandListener {
    /**
     * The price is in yuan. It is shown in the form's text and passed unchanged to the charge.
     */
    private final M midlet;
    private final GameCanvas canvas;
    private final String versionCode;
    private final String channel;
    private final String cityCode;
    private final String operatorCode;
    private final int payAmount;
    private final Command confirm = new Command("\u786e\u5b9a", Command.OK, 1);
    private final Command back = new Command("\u8fd4\u56de", Command.BACK, 1);
    // Empty until a charge fails
    private final StringItem status = new StringItem(null, "");
    /**
     * Not required: soundEnabled is static, so writing it through a null reference still works in
     * Java.
     */
    private Settings settings;

    ActivationScreen(M midlet, GameCanvas canvas, String cVersionCode, String cChannel, String cityCord,
            String cOperatorCode, int payAmount, String propName, String propDesc, String sCust) {
        super("\u6b63\u7248\u6fc0\u6d3b");
        this.midlet = midlet;
        this.canvas = canvas;
        this.versionCode = cVersionCode;
        this.channel = cChannel;
        this.cityCode = cityCord;
        this.operatorCode = cOperatorCode;
        this.payAmount = payAmount;
        append(propName);
        append(propDesc + "\u8d44\u8d39" + payAmount + "\u5143");
        append("\u5ba2\u670d\u7535\u8bdd:" + sCust);
        append(status);
        addCommand(confirm);
        addCommand(back);
        setCommandListener(this);
    }

    void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == confirm) {
            // An unpaid charge keeps this screen current, so the player can try again or go back.
            if (!SmsBilling.charge(versionCode, channel, cityCode, operatorCode, payAmount)) {
                status.setText("\u6fc0\u6d3b\u5931\u8d25");
                return;
            }
            // Set the flag before saving, because saveUnlockRecord writes the flag's current value
            // to LD1.
            settings.soundEnabled = true;
            GameCanvas.saveUnlockRecord();
        }
        // A paid confirm, Back, and any other command all show the canvas again.
        Display.getDisplay(midlet).setCurrent(canvas);
    }
}
