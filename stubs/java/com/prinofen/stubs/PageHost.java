package com.prinofen.stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the browser's part (not the project's code): it reads a page's applet tags with
 * their parameters, creates the applets with their stub (parameters, codebase, isActive) and
 * context (the page's applets), lays them out one below the other in one Frame, calls init() then
 * start(), and on closing the window stop() then destroy().
 */
public class PageHost
{
	private static final Pattern APPLET = Pattern.compile("<applet\\s([^>]*)>(.*?)</applet>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile("<param\\s([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	public final Vector<Applet> applets = new Vector<>();
	public final Frame frame;
	private boolean active;

	/**
	 * Starts the PLC stand-in and shows the page: stubs/sample.html unless another page is named,
	 * with the codebase http://127.0.0.1/ unless another is given.
	 */
	public static void main(String[] args) throws Exception
	{
		new PlcStandIn().start(Files.createTempDirectory("plc-stand-in").toFile());
		File page = new File(args.length > 0 ? args[0] : "stubs/sample.html");
		new PageHost(page, new URL(args.length > 1 ? args[1] : "http://127.0.0.1/")).frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e)
			{
				System.exit(0);
			}
		});
	}

	public PageHost(File page, URL codebase) throws Exception
	{
		AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						case "getApplets":
							return Collections.enumeration(new Vector<Applet>(applets));
						case "showStatus":
							System.out.println("status: " + args[0]);
							return null;
						default:
							return null;
					}
				});
		URL document = new URL(codebase, page.getName());
		frame = new Frame(page.getName());
		frame.setLayout(null);
		Matcher tag = APPLET.matcher(Files.readString(page.toPath()));
		while (tag.find()) {
			Map<String, String> attributes = attributes(tag.group(1));
			Map<String, String> params = new HashMap<>();
			Matcher param = PARAM.matcher(tag.group(2));
			while (param.find()) {
				Map<String, String> p = attributes(param.group(1));
				params.put(p.get("name").toUpperCase(), p.get("value"));
			}
			Applet applet = (Applet) Class.forName(attributes.get("code").replaceAll("\\.class$", ""))
					.getDeclaredConstructor().newInstance();
			applet.setStub(new AppletStub()
			{
				public boolean isActive()
				{
					return active;
				}

				public URL getDocumentBase()
				{
					return document;
				}

				public URL getCodeBase()
				{
					return codebase;
				}

				public String getParameter(String name)
				{
					return params.get(name.toUpperCase());
				}

				public AppletContext getAppletContext()
				{
					return context;
				}

				public void appletResize(int w, int h)
				{
					applet.setSize(w, h);
				}
			});
			applet.setSize(Integer.parseInt(attributes.get("width")), Integer.parseInt(attributes.get("height")));
			applets.add(applet);
		}
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
		// As in a browser, each applet is initialised before it is shown and laid out.
		for (Applet applet : applets) {
			applet.init();
			frame.add(applet);
		}
		frame.setVisible(true);
		Insets insets = frame.getInsets();
		int width = 0, height = 0;
		for (Applet applet : applets) {
			applet.setLocation(insets.left, insets.top + height);
			width = Math.max(width, applet.getWidth());
			height += applet.getHeight();
		}
		frame.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
		active = true;
		for (Applet applet : applets) {
			applet.start();
		}
		frame.validate();
	}

	/** What the browser does when the page is left: stop, then destroy, each applet. */
	public void close()
	{
		active = false;
		for (Applet applet : applets) {
			applet.stop();
		}
		for (Applet applet : applets) {
			applet.destroy();
		}
		frame.dispose();
	}

	private static Map<String, String> attributes(String text)
	{
		Map<String, String> map = new HashMap<>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
			map.put(m.group(1).toLowerCase(), value);
		}
		return map;
	}
}
