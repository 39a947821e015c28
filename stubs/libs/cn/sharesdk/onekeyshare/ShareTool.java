// Stand-in for the ShareSDK one-key-share helper (cn.sharesdk.onekeyshare.ShareTool): only the member this app calls. No sharing
// service is rebuilt here; the user is told that sharing is not available.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class ShareTool {

	private ShareTool() {
	}

	public static void showShare(Context context, String title, String text, String imagePath, String url) {
		Toast.makeText(context, "暂不支持分享", Toast.LENGTH_SHORT).show();
	}
}
