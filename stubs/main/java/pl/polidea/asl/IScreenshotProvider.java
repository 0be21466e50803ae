package pl.polidea.asl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Android Screenshot Library's binder interface (pl.polidea.asl), written in the
 * shape of an AIDL-generated interface: isAvailable() says whether screenshots can be taken;
 * takeScreenshot() writes one as a PNG file and returns that file's absolute path (null on
 * failure). Its service is bound in the app's process, so the Stub is handed over as it is.
 */
public interface IScreenshotProvider extends IInterface {
	public boolean isAvailable() throws RemoteException;

	public String takeScreenshot() throws RemoteException;

	public static abstract class Stub extends Binder implements IScreenshotProvider {
		private static final String DESCRIPTOR = "pl.polidea.asl.IScreenshotProvider";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IScreenshotProvider asInterface(IBinder obj) {
			return (IScreenshotProvider) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
