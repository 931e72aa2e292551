/*
 * Tests the e-mail rule and dispatcher end to end against a GreenMail SMTP server that is started
 * on a free port before each test and stopped after it. Before each test, the mail session under
 * the JNDI name from PersConfig is rebound to a session aimed at that server and passed to
 * EmailDispatcher. The tests then send mail through the Newsletter event, the MailCopies rule or
 * EmailRequest objects built directly. They inspect received messages and per-address inboxes,
 * preview results, an authenticated body fetch from a short-lived HTTP server, and the error
 * raised when the SMTP server is down.
 */
package com.ibm.websphere.personalization.rules.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ibm.websphere.personalization.ContentSpot;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.PznPortletRequestObjectImplementor;

import example.ExamplePages;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * E-mail rule and dispatch, scheduled event: GreenMail is the SMTP server on 127.0.0.1 and
 * the example server is the content server that renders each body (spot MailNews, personalized for
 * pzn.emailRecipient).
 */
class EmailEventTest {

    /**
     * Recreated in bindMailSession and stopped in stopSmtp, so received messages never carry over
     * between tests.
     */
    private GreenMail smtp;

    /** A fresh SMTP server per test; the mail session is rebound to it, as an administrator would. */
    @BeforeEach
    void bindMailSession() throws Exception {
        ExamplePages.port();
        // Port 0 with dynamicPort lets the server pick a free port, which is read back below for
        // the session properties.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        Properties p = new Properties();
        p.put("mail.transport.protocol", "smtp");
        p.put("mail.smtp.host", "127.0.0.1");
        p.put("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        Session session = Session.getInstance(p);
        // Rebinding under the configured name and then calling setSessionResource makes the
        // dispatcher use this session; assertSame checks that it returned the exact object just
        // bound.
        String name = PersConfig.getString(PersConfig.EMAIL_SESSION_JNDI_NAME);
        new InitialContext().rebind(name, session);
        assertSame(session, EmailDispatcher.setSessionResource(name), "mail session not accepted");
    }

    @AfterEach
    void stopSmtp() {
        smtp.stop();
    }

    @Test
    void eventSendsOneMailPerUserPersonalizedForTheRecipient() throws Exception {
        assertEquals("event Newsletter ran\n", ExamplePages.get("/event/Newsletter"));
        // Waits up to 5000 ms for three messages before reading them.
        assertTrue(smtp.waitForIncomingEmail(5000, 3));
        // Bodies are keyed by the To address, so each recipient's mail can be checked for that
        // user's own offers and news.
        Map bodies = new HashMap();
        for (MimeMessage m : smtp.getReceivedMessages()) {
            assertEquals("news@example.test", m.getFrom()[0].toString());
            assertEquals("Your news", m.getSubject());
            bodies.put(m.getRecipients(Message.RecipientType.TO)[0].toString(), GreenMailUtil.getBody(m));
        }
        assertEquals(3, bodies.size(), bodies.toString());
        String alice = (String) bodies.get("alice@example.test");
        String bob = (String) bodies.get("bob@example.test");
        String carol = (String) bodies.get("carol@example.test");
        assertTrue(alice.contains("Gold member discount") && alice.contains("Spring sale starts"), alice);
        assertTrue(bob.contains("Silver member gift") && bob.contains("Tennis season opens"), bob);
        assertFalse(bob.contains("Spring sale starts"), bob);
        // carol's mail has the garden news but no text containing member, so no member offer
        // reached her.
        assertTrue(carol.contains("Garden furniture") && !carol.contains("member"), carol);
    }

    @Test
    void ccAndBccReceiveTheMailButOnlyCcIsShown() throws Exception {
        assertEquals("MailCopies:bob\n", ExamplePages.get("/rule/MailCopies?user=bob"));
        assertTrue(smtp.waitForIncomingEmail(5000, 3));
        // Each of the three addresses must hold exactly one message in its own inbox, which proves
        // the Bcc address got a copy.
        for (String address : new String[] {"bob@example.test", "desk@example.test", "archive@example.test"}) {
            assertEquals(1, smtp.getManagers().getImapHostManager()
                .getInbox(smtp.getUserManager().getUserByEmail(address)).getMessageCount(), address);
        }
        // The first received copy lists desk as Cc and no Bcc recipients, even though archive
        // received a copy.
        MimeMessage[] copies = smtp.getReceivedMessages();
        assertEquals("bob@example.test", copies[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("desk@example.test", copies[0].getRecipients(Message.RecipientType.CC)[0].toString());
        assertNull(copies[0].getRecipients(Message.RecipientType.BCC));
        assertTrue(GreenMailUtil.getBody(copies[0]).contains("Tennis season opens"));
    }

    @Test
    void previewFetchesTheBodyAndSendsNothing() throws Throwable {
        // A portlet request for bob with ibmpzn.previewPortal in the session: the rule's
        // EmailRequest still fetches the body, but isSent stays false and the SMTP server receives
        // nothing.
        PznPortletRequestObjectImplementor request = new PznPortletRequestObjectImplementor("bob");
        request.setSessionAttribute("ibmpzn.previewPortal", "true");
        ContentSpot spot = new ContentSpot();
        spot.setRuleName("MailCopies");
        spot.setRequest(request);
        spot.setShowError(true);
        EmailRequest mail = (EmailRequest) spot.getRuleResults()[0];
        assertTrue(mail.getMailContents().contains("Silver member gift"), mail.getMailContents());
        assertFalse(mail.isSent());
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    void anAuthenticatedRequestSignsInToTheContentServerWithItsPassword() throws Throwable {
        // A loopback HTTP server on a free port acts as a secured content server. It answers 200
        // only when the Authorization header matches the Basic value built from the user id and
        // password set below, and 401 otherwise, with the same body in both cases.
        HttpServer secured = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String expected = "Basic " + Base64.getEncoder().encodeToString("mailer:secret".getBytes(StandardCharsets.UTF_8));
        secured.createContext("/body", exchange -> {
            boolean allowed = expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "secured body".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(allowed ? 200 : 401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        secured.start();
        try {
            PznPortletRequestObjectImplementor request = new PznPortletRequestObjectImplementor("bob");
            request.setSessionAttribute("ibmpzn.previewPortal", "true");
            ContentSpot spot = new ContentSpot();
            spot.setRequest(request);
            // Preview again, so send() fetches the body without mailing it; getMailContents then
            // holds the fetched text followed by a newline.
            EmailRequest mail = EmailRequest.getEmailRequest("Mail", "bob", spot.getContext());
            mail.setAuthenticated(true);
            mail.setSecurityUserId("mailer");
            mail.setSecurityPassword("secret");
            mail.setBodyURL("http://127.0.0.1:" + secured.getAddress().getPort() + "/body");
            mail.send();
            assertEquals("secured body\n", mail.getMailContents());
        } finally {
            // Stopped at once in finally, so the port is freed even when an assertion fails.
            secured.stop(0);
        }
    }

    @Test
    void unreachableMailHostReportsItsError() throws Exception {
        ContentSpot spot = new ContentSpot();
        spot.setRequest(new PznPortletRequestObjectImplementor("alice"));
        // The body URL is a path on the example host, and the SMTP server is stopped before send,
        // so only the connection to the mail host fails.
        EmailRequest mail = EmailRequest.getEmailRequest("Mail", "alice", spot.getContext());
        mail.addRecipient("alice@example.test", EmailRequest.to);
        mail.setFrom("news@example.test");
        mail.setBodyURL("/spot/MailNews");
        smtp.stop();
        // send reports the MessagingException as the cause of a PersonalizationException; the body
        // was already fetched, so the contents hold alice's gold offer while isSent is still
        // false.
        PersonalizationException e = assertThrows(PersonalizationException.class, mail::send);
        assertInstanceOf(MessagingException.class, e.getCause());
        assertTrue(e.getCause().getMessage().contains("Couldn't connect to host"), e.getCause().getMessage());
        assertFalse(mail.isSent());
        assertTrue(mail.getMailContents().contains("Gold member discount"), mail.getMailContents());
    }
}
