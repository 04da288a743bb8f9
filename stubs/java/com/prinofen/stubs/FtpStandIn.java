package com.prinofen.stubs;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.message.MessageResource;
import org.apache.ftpserver.message.MessageResourceFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the PLC's FTP server (not the project's code): Apache FtpServer on 127.0.0.1,
 * port 21, the FTP port that FTPSession always uses, serving one folder to one user. It also
 * answers the device's own commands FREE ("250 Free: bytes") and FORMAT (empties the folder).
 * Its greeting (220) and login (230) replies run over several lines, with plain text between the
 * first and the last.
 */
public class FtpStandIn
{
	private final FtpServer server;

	public FtpStandIn(File home, String user, String password) throws FtpException
	{
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		CommandFactoryFactory commands = new CommandFactoryFactory();
		commands.addCommand("FREE", (session, context, request) ->
				session.write(new DefaultFtpReply(250, "Free: " + home.getUsableSpace())));
		commands.addCommand("FORMAT", (session, context, request) -> {
			erase(home);
			session.write(new DefaultFtpReply(250, "Format done"));
		});
		factory.setCommandFactory(commands.createCommandFactory());
		MessageResource messages = new MessageResourceFactory().createMessageResource();
		factory.setMessageResource(new MessageResource()
		{
			public List<String> getAvailableLanguages()
			{
				return messages.getAvailableLanguages();
			}

			public String getMessage(int code, String subId, String language)
			{
				return code == 220 ? "PLC FTP server\nfiles of the PLC\nready"
						: code == 230 ? "Welcome\n" + messages.getMessage(code, subId, language) + "\nproceed"
						: messages.getMessage(code, subId, language);
			}

			public Map<String, String> getMessages(String language)
			{
				return messages.getMessages(language);
			}
		});
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(home.getAbsolutePath());
		account.setAuthorities(List.<Authority>of(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(account);
		server = factory.createServer();
		server.start();
	}

	private static void erase(File folder)
	{
		for (File f : folder.listFiles()) {
			if (f.isDirectory()) {
				erase(f);
			}
			f.delete();
		}
	}

	public void stop()
	{
		server.stop();
	}
}
