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

import com.teldemex.mobisynapse.util.DataUtil;

/** A desktop call parsed into domain objects by ServiceInvoke, the reply written by DataUtil. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInvokeTest {
	static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	static final String CDATA = "<![CDATA[";

	Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void domainObjectParameterAndListReply() throws Exception {
		File dir = new File(ctx.getFilesDir(), "dm");
		dir.mkdirs();
		File f = new File(dir, "a b.txt");
		// UpdateTime comes first: the fields after it are set only if the Date parses.
		Object created = ServiceInvoke.invoke(HEADER + "<call method=\"com.teldemex.mobisynapse.service.FileService@createDMFile\">"
				+ "<DMFile><UpdateTime>2013-03-04 15:06:07</UpdateTime><FullName>" + f.getPath()
				+ "</FullName><File>true</File></DMFile></call>", ctx);
		assertEquals(Boolean.TRUE, created);
		assertTrue(f.isFile());

		f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2013-03-04 15:06:07").getTime());
		Object files = ServiceInvoke.invoke(HEADER + "<call method=\"com.teldemex.mobisynapse.service.FileService@getDMFiles\">"
				+ "<String>" + dir.getPath() + "</String></call>", ctx);
		String xml = DataUtil.ObjectsToXML((List) files, true);
		// The reply writes the time the call format reads (yyyy-MM-dd HH:mm:ss).
		assertTrue(xml, xml.contains("<property name = \"updateTime\" type=\"Date\">" + CDATA + "2013-03-04 15:06:07]]></property>"));
	}
}
