package stubs;

import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.IapBundle;
import com.zalnodor.pixly.IapObject;
import com.zalnodor.pixly.Util;

/**
 * Stands in for Google Play billing: a small donation catalogue (sku, title, price below), and a
 * purchase that always ends unpaid: it is refused with a message and nothing is owned.
 */
public final class PlayBilling {
	static final String[][] PRODUCTS = {
		{"donation_1", "Small donation", "$0.99", "990000"},
		{"donation_2", "Coffee", "$2.99", "2990000"},
		{"donation_3", "Lunch", "$4.99", "4990000"},
		{"donation_4", "Dinner", "$9.99", "9990000"},
		{"donation_5", "Big donation", "$19.99", "19990000"},
	};

	private PlayBilling() {
	}

	public static Array<IapBundle> catalogue() {
		Array<IapBundle> bundles = new Array<IapBundle>();
		for (String[] p : PRODUCTS) {
			IapBundle b = new IapBundle(p[0]);
			b.object_a = new IapObject();
			b.object_a.sku = p[0];
			b.object_a.title = p[1];
			b.object_a.price = p[2];
			b.object_a.priceInMicros = Long.parseLong(p[3]);
			bundles.add(b);
		}
		return bundles;
	}

	/** Refuses the purchase and says so. */
	public static void buy(IapBundle bundle) {
		Util.errorThread("The purchase of " + bundle.object_a.title + " (" + bundle.getPrice() + ") was refused: "
				+ "Google Play billing is not available here. Nothing was charged.");
	}
}
