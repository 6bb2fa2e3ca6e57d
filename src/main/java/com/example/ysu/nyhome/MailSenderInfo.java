/*
 * Holds the server settings and text of one plain-text email, and turns the server settings into
 * JavaMail session properties. A sender reads the addresses, subject and content through the
 * getters and builds its session from getProperties, so every setter it relies on must be called
 * before sending. The validate flag decides whether the SMTP server is asked for a log-in with
 * userName and password.
 */
package com.example.ysu.nyhome;

import java.util.Properties;

/**
 * 一封邮件的发送信息：SMTP 服务器、登录账号、收发地址和内容。
 */
public class MailSenderInfo {

    private String mailServerHost;
    /**
     * Defaults to 25 unless setMailServerPort is called; kept as a string because it goes straight
     * into the properties.
     */
    private String mailServerPort = "25";
    private String fromAddress;
    private String toAddress;
    private String userName;
    private String password;
    /**
     * False by default, so mail.smtp.auth is "false" and no log-in happens until setValidate(true)
     * is called.
     */
    private boolean validate = false;
    private String subject;
    private String content;

    //JavaMail 的会话属性
    Properties getProperties(){
        Properties properties = new Properties();
        // Properties is a Hashtable, whose put throws NullPointerException for a null value, so
        // mailServerHost must be set before this is called.
        properties.put("mail.smtp.host", mailServerHost);
        properties.put("mail.smtp.port", mailServerPort);
        properties.put("mail.smtp.auth", validate ? "true" : "false");
        //服务器支持时先用 STARTTLS 加密,再登录和发送
        properties.put("mail.smtp.starttls.enable", "true");
        return properties;
    }

    boolean isValidate(){ return validate; }
    void setValidate(boolean validate){ this.validate = validate; }
    void setMailServerHost(String mailServerHost){ this.mailServerHost = mailServerHost; }
    void setMailServerPort(String mailServerPort){ this.mailServerPort = mailServerPort; }
    String getFromAddress(){ return fromAddress; }
    void setFromAddress(String fromAddress){ this.fromAddress = fromAddress; }
    String getToAddress(){ return toAddress; }
    void setToAddress(String toAddress){ this.toAddress = toAddress; }
    String getUserName(){ return userName; }
    void setUserName(String userName){ this.userName = userName; }
    String getPassword(){ return password; }
    void setPassword(String password){ this.password = password; }
    String getSubject(){ return subject; }
    void setSubject(String subject){ this.subject = subject; }
    String getContent(){ return content; }
    void setContent(String content){ this.content = content; }
}
