package com.teldemex.mobisynapse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;

import com.teldemex.mobisynapse.domain.ContactAccount;
import com.teldemex.mobisynapse.util.DataUtil;

/** Issue 2, item 7: a desktop call parsed into domain objects by ServiceInvoke, the reply written by DataUtil. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInvokeTest {
	static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	static final String CDATA = "<![CDATA[";

	Context ctx = RuntimeEnvironment.getApplication();

	static String b64(String s) throws Exception {
		return com.teldemex.mobisynapse.util.Base64.encode(s.getBytes("utf-8"));
	}

	@Test
	public void domainObjectParameterAndListReply() throws Exception {
		File dir = new File(ctx.getFilesDir(), "dm");
		dir.mkdirs();
		File f = new File(dir, "a b.txt");
		// UpdateTime comes first: the fields after it are set only if the Date parses.
		Object created = ServiceInvoke.invoke(HEADER + "<call method=\"com.teldemex.mobisynapse.service.FileService@createDMFile\">"
				+ "<DMFile><UpdateTime>2013-03-04 15:06:07</UpdateTime><Name>a b.txt</Name><FullName>" + f.getPath()
				+ "</FullName><File>true</File><Size>0</Size></DMFile></call>", ctx);
		assertEquals(Boolean.TRUE, created);
		assertTrue(f.isFile());

		f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2013-03-04 15:06:07").getTime());
		Object files = ServiceInvoke.invoke(HEADER + "<call method=\"com.teldemex.mobisynapse.service.FileService@getDMFiles\">"
				+ "<String>" + dir.getPath() + "</String></call>", ctx);
		String xml = DataUtil.ObjectsToXML((List) files, true);
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\"  encoding=\"UTF-8\"?>\n<list>\n<DMFile>\n"));
		assertTrue(xml, xml.contains("<property name = \"name\" type=\"String\">" + CDATA + b64("a b.txt") + "]]></property>"));
		assertTrue(xml, xml.contains("<property name = \"file\" type=\"boolean\">" + CDATA + "true]]></property>"));
		assertTrue(xml, xml.contains("<property name = \"size\" type=\"long\">" + CDATA + "0]]></property>"));
		// The reply writes the time the call format reads (yyyy-MM-dd HH:mm:ss).
		assertTrue(xml, xml.contains("<property name = \"updateTime\" type=\"Date\">" + CDATA + "2013-03-04 15:06:07]]></property>"));
		assertTrue(xml, xml.endsWith("</DMFile>\n</list>"));
	}

	@Test
	public void listOfDomainObjectsIsSavedThroughDBProvider() throws Exception {
		// The desktop reads the accounts (with no device accounts, the phone account is made the default) ...
		Object accounts = ServiceInvoke.invoke(HEADER + "<call method=\"com.teldemex.mobisynapse.service.ContactAccountService@getContactAccounts\"/>", ctx);
		String xml = DataUtil.ObjectsToXML((List) accounts, true);
		assertTrue(xml, xml.contains("<ContactAccount>\n<property name = \"accountName\" type=\"String\">" + CDATA + "]]></property>"));
		assertTrue(xml, xml.contains("<property name = \"accountDisplayType\" type=\"String\">" + CDATA + b64("Phone") + "]]></property>"));
		assertTrue(xml, xml.contains("<property name = \"sync\" type=\"boolean\">" + CDATA + "true]]></property>"));

		// ... and sends them back changed, as a List of ContactAccount.
		Object saved = ServiceInvoke.invoke(HEADER + "<call method=\"com.teldemex.mobisynapse.service.ContactAccountService@saveContactAccounts\">"
				+ "<List><ContactAccount><AccountName></AccountName><AccountType></AccountType><DefaultAccount>1</DefaultAccount>"
				+ "<Sync>false</Sync></ContactAccount></List></call>", ctx);
		assertEquals(Boolean.TRUE, saved);
		Cursor c = ctx.getContentResolver().query(ContactAccount.CONTENT_URI, new String[] { "account_display_type", "default_account", "sync" },
				null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Phone", c.getString(0));
		assertEquals(1, c.getInt(1));
		assertEquals(0, c.getInt(2));
		c.close();
	}
}
