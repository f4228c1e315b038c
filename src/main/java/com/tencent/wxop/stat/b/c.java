/*
 * Base for a record that turns into a JSON object. The constructor captures a timestamp in
 * seconds, a caller-supplied int and identity strings read through b_2 and n, and lets a non-null
 * f replace three of those strings and set j. b(JSONObject) writes the shared keys, then hands the
 * object to the subclass's a(JSONObject); f() turns the result into text. Any throwable becomes
 * false or an empty string.
 */
package com.tencent.wxop.stat.b;

import android.content.Context;

import com.tencent.a.a.a.a.h;
import com.tencent.wxop.stat.a.n;
import com.tencent.wxop.stat.a.t;
import com.tencent.wxop.stat.b_2;
import com.tencent.wxop.stat.s;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class c {
	protected static String i;
	protected Context k;
	protected String a_3;
	protected String f;
	protected String g_3;
	protected String h_3;
	protected long b;
	protected int e;
	protected int c;
	protected boolean j;
	private com.tencent.wxop.stat.f l;
	protected com.tencent.wxop.stat.a.c d;

	c(Context k, int c1, com.tencent.wxop.stat.f l) {
		this.a_3 = null;
		this.l = null;
		this.d = null;
		this.f = null;
		this.g_3 = null;
		this.h_3 = null;
		this.j = false;

		this.k = k;

		this.b = (System.currentTimeMillis() / 1000L);
		this.c = c1;
		this.g_3 = b_2.b(k);
		this.h_3 = n.h(k);
		this.a_3 = b_2.a(k);
		if (l != null) {
			this.l = l;
			// A value from l replaces the one read from k only when n.c accepts it; otherwise the
			// value read from k stays.
			if (n.c(l.c())) {
				this.a_3 = l.c();
			}
			if (n.c(l.d())) {
				this.g_3 = l.d();
			}
			if (n.c(l.b())) {
				this.h_3 = l.b();
			}
			this.j = l.e();
		}
		this.f = b_2.d(k);
		this.d = s.a(k).b(k);
		// When a() returns NETWORK_DETECTOR, e holds the negated code of that constant instead of
		// n.q(k).
		this.e = (a() != a.NETWORK_DETECTOR ? n.q(k).intValue()
				: -a.NETWORK_DETECTOR.a());
		// i is static, so one value is shared by every instance; when h.b(i) is false it is
		// reloaded from b_2.e(k), and it falls back to "0" if n.c rejects that value.
		if (!h.b(i) && !n.c(i = b_2.e(k))) {
			i = "0";
		}
	}

	public abstract a a();

	public abstract boolean a(JSONObject p0)
			throws JSONException;

	public long b() {
		return this.b;
	}

	public boolean b(JSONObject object) {
		try {
			t.a(object, "ky", this.a_3);
			object.put("et", a().a());
			if (this.d != null) {
				object.put("ui", this.d.b());
				t.a(object, "mc", this.d.c());

				int d = this.d.d();
				object.put("ut", d);
				if ((d == 0) && (n.u(this.k) == 1)) {
					object.put("ia", 1);
				}
			}

			t.a(object, "cui", this.f);
			if (a() != a.SESSION_ENV) {
				t.a(object, "av", this.h_3);
				t.a(object, "ch", this.g_3);
			}
			if (this.j) {
				object.put("impt", 1);
			}
			t.a(object, "mid", i);
			object.put("cch", "wxop");
			object.put("idx", this.e);
			object.put("si", this.c);
			object.put("ts", this.b);
			object.put("dts", n.a(this.k, false));
			return a(object);
		} catch (Throwable e) {
			return false;
		}
	}

	public com.tencent.wxop.stat.f c() {
		return this.l;
	}

	public Context d() {
		return this.k;
	}

	public boolean e() {
		return this.j;
	}

	public String f() {
		try {
			JSONObject object = new JSONObject();
			// The boolean from b is not checked, so an object that was only partly filled is still
			// turned into text.
			b(object);

			return object.toString();
		} catch (Throwable e) {
			return "";
		}
	}
}
