package com.belnenex.note.plus;

import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a note by SMTP: from user, logged in with user and pass, to the given addresses, with the
 * body as text and each attachment's file attached. The server comes from the system properties
 * mail.smtp.host and mail.smtp.port; unset, it is smtp.gmail.com on port 465 with SSL.
 */
public class Mail {
	String user, pass, body, subject;
	List<Attachments> attachments;
	String[] to;

	public Mail(String user, String pass, String body, String subject,
			List<Attachments> attachments, String[] to) {
		this.user = user;
		this.pass = pass;
		this.body = body;
		this.subject = subject;
		this.attachments = attachments;
		this.to = to;
	}

	/**
	 * Returns true when the server took the message, false on any failure.
	 */
	public boolean send() {
		String host = System.getProperty("mail.smtp.host", "smtp.gmail.com");
		String port = System.getProperty("mail.smtp.port", "465");
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.auth", "true");
		// Port 465 is SMTP over SSL; any other port is plain SMTP.
		props.put("mail.smtp.ssl.enable", String.valueOf("465".equals(port)));
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, pass);
			}
		});
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(user));
			for (String address : to)
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
			message.setSubject(subject);
			Multipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body);
			multipart.addBodyPart(text);
			for (Attachments attachment : attachments) {
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(new File(attachment.getAttachment()));
				multipart.addBodyPart(part);
			}
			message.setContent(multipart);
			Transport.send(message);
			return true;
		} catch (Exception e) {
			Log.e("Mail", "send failed", e);
			return false;
		}
	}
}
