/*
 * Shows a payment confirmation screen with a message and a QR code of the confirmation number.
 * onCreate reads both values from the launching intent's extras, using string resources as the
 * keys. onResume puts the message into its label and renders the QR code into the image view.
 * generateQrCode encodes the text into a 600 by 600 ZXing bit matrix and copies it into a bitmap
 * pixel by pixel.
 */
package em.translogic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class PagoExitosoActivity extends Activity {

	private String confirmationNumber;
	private String message;

	private void generateQrCode(String confirmation)
	{
		QRCodeWriter writer = new QRCodeWriter();
		try 
		{
			// Width and height are read back from the matrix, and each set module becomes a black
			// pixel and each unset one a white pixel; RGB_565 has no alpha channel, which a
			// two-colour image does not need.
			BitMatrix m = writer.encode(confirmation, BarcodeFormat.QR_CODE, 600, 600);
			int width = m.getWidth();
			int height = m.getHeight();
			Bitmap qr = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);  
			for (int x = 0; x < width; x++) {  
				for (int y = 0; y < height; y++) {  
					qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);  
				}  
			}  
			((ImageView) findViewById(R.id.imgViewQR)).setImageBitmap(qr);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pago_exitoso);

		Toast.makeText(this, "Codigo QR esta siendo generado", Toast.LENGTH_SHORT).show();
		// The extra keys come from string resources, so the sending screen must use the same
		// resource strings.
		confirmationNumber = getIntent().getExtras().getString(getResources().getString(R.string.tag_bundle_numeroconfirmacion));
		message = getIntent().getExtras().getString(getResources().getString(R.string.tag_bundle_mensaje));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		((TextView) findViewById(R.id.lblMensaje)).setText(message);
		Thread backgroundThread = new Thread(new Runnable() {
				@Override
				public void run() 
				{
				}
			});
		backgroundThread.start();

		// The code is regenerated on every resume, so it is redrawn each time the screen comes
		// back.
		generateQrCode(confirmationNumber);
	}
}
