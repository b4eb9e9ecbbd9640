// Stand-in for the SMS billing menu SDK (SaveMenu) that the game was built against.
// It keeps the billing page's state machine so the shop can be opened and left,
// but it sends no message and never takes a payment: confirm() always ends unpaid.
import javax.microedition.lcdui.Graphics;

public final class SaveMenu {

	public static final int softKeyNormal = 0;
	public static final int softKeySwapped = 1;

	public static final int statusIntro = 0;
	public static final int statusNotice = 1;
	public static final int statusAsk = 2;
	public static final int statusPaid = 3;
	public static final int statusFinished = 4;

	public static int status = statusFinished;
	public static int itemIndex;
	public static int mode;

	static int softKey;
	static int width, height;

	private static final String[] ITEM_TEXT = { "开启全部关卡", "补满血槽", "全屏炸弹", "能源罐" };

	public static void init(String phoneModel, String smcName, String smtName, String supportPhone,
			boolean sound, int softKeyLayout, int screenWidth, int screenHeight) {
		softKey = softKeyLayout;
		width = screenWidth;
		height = screenHeight;
	}

	public static String getItemText(int item) {
		return ITEM_TEXT[item];
	}

	public static void startPurchase(int item, int purchaseMode) {
		itemIndex = item;
		mode = purchaseMode;
		status = statusIntro;
	}

	// 短信未发送：无法计费
	public static void confirm() {
		status = statusFinished;
	}

	public static void cancel() {
		status = statusFinished;
	}

	public static void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);
		String text;
		if (status == statusIntro) {
			text = getItemText(itemIndex);
		} else if (status == statusNotice || status == statusAsk) {
			text = "发送短信购买？";
			status = statusAsk;
		} else {
			text = "购买未完成";
		}
		g.drawString(text, width >> 1, height >> 1, Graphics.HCENTER | Graphics.TOP);
		int left = softKey == softKeySwapped ? 25 : width - 25;
		g.drawString("确定", left, height - 25, Graphics.HCENTER | Graphics.TOP);
	}
}
