/*
 * Sends one plain-text message built from a MailSenderInfo through JavaMail and reports success as
 * a boolean. The session comes from the info's properties; when validate is set, an Authenticator
 * supplies its user name and password on demand. Any MessagingException, from a malformed address
 * to a refused connection, turns into false.
 */
package com.example.ysu.nyhome;

import java.util.Date;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 用 JavaMail 发送纯文本邮件；需要验证时以发件账号登录 SMTP 服务器。
 */
public class SimpleMailSender {

    //发送文本邮件，返回是否发送成功
    boolean sendTextMail(final MailSenderInfo mailInfo){
        Authenticator authenticator = null;
        if (mailInfo.isValidate()){
            // JavaMail asks for this only when mail.smtp.auth is "true", which getProperties sets
            // from the same validate flag.
            authenticator = new Authenticator(){
                @Override
                protected PasswordAuthentication getPasswordAuthentication(){
                    return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
                }
            };
        }
        // With a null authenticator the session never logs in.
        Session session = Session.getInstance(mailInfo.getProperties(), authenticator);
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
            message.setSubject(mailInfo.getSubject(), "UTF-8");
            message.setSentDate(new Date());
            message.setText(mailInfo.getContent(), "UTF-8");
            // Opens, sends and closes the connection itself, blocking until the server has
            // answered.
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            return false;
        }
    }
}
