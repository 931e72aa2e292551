package example;

import com.ibm.wcm.resources.gen.WpcpmetadataGenManager;
import com.ibm.wcm.resources.gen.WpcpmetadataGen;
import com.ibm.websphere.cache.MemoryDistributedMap;
import com.ibm.websphere.personalization.ContentSpot;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleTrigger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.rules.manager.ProfilerManager;
import com.ibm.websphere.personalization.scheduler.PznRuleTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import javax.mail.Session;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The example start: plays the host (a portal page server) for the personalization runtime.
 * It binds what an administrator would configure, loads the example content through the
 * metadata manager's own import, and serves one page servlet:
 * <ul>
 * <li>GET /spot/NAME renders new ContentSpot(NAME, request).getRuleContent()</li>
 * <li>GET /rule/NAME fires the named rule the same way</li>
 * <li>GET /event/NAME plays the scheduler: new PznRuleTask().runTask(NAME)</li>
 * </ul>
 * The page stands for a signed-in visitor given by the parameter user (request attribute
 * pzn.userName); parameters named session.X are put in the visitor's session as attribute X;
 * profiledAs=A,B adds the profile tests of a profiler rule for the profiles A and B.
 * System properties: pzn.root.dir (default: the folder example), pzn.example.port (default 8080),
 * mail.smtp.host and mail.smtp.port (default 127.0.0.1:25).
 */
public class PznExample {

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.getInteger("pzn.example.port", 8080));
        System.out.println("Personalization example on http://127.0.0.1:"
            + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/");
        server.join();
    }

    /** Configures the host and starts the page server on the port (0: any free port). */
    public static Server start(int port) throws Exception {
        File root = new File(System.getProperty("pzn.root.dir", "example")).getAbsoluteFile();
        System.setProperty("pzn.root.dir", root.getPath());

        InitialContext ctx = new InitialContext();
        EmbeddedDataSource ds = new EmbeddedDataSource();
        ds.setDatabaseName("memory:pznexample");
        ds.setCreateDatabase("create");
        ctx.rebind("jdbc/wpcpmetadata", ds);
        ctx.rebind("services/cache/distributedmap", new MemoryDistributedMap());
        Properties mail = new Properties();
        mail.put("mail.transport.protocol", "smtp");
        mail.put("mail.smtp.host", System.getProperty("mail.smtp.host", "127.0.0.1"));
        mail.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
        ctx.rebind(PersConfig.getString(PersConfig.EMAIL_SESSION_JNDI_NAME), Session.getInstance(mail));

        loadContent(new File(root, "content"));

        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(PageServlet.class, "/*");
        server.setHandler(context);
        server.start();
        PersConfig.setString(PersConfig.EMAIL_CONTENT_SERVER_PORT,
            String.valueOf(((ServerConnector) server.getConnectors()[0]).getLocalPort()));
        return server;
    }

    /** Creates the metadata table and imports every IBMWCP XML file of the folder. */
    static void loadContent(File folder) throws Exception {
        WpcpmetadataGenManager manager = new WpcpmetadataGenManager();
        RequestContext context = null;
        manager.init(context);
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) return;
        for (File file : files) {
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                Enumeration resources = manager.createResourcesFromStream(in, context, "IBMWCP");
                while (resources.hasMoreElements()) {
                    manager.add((Resource) resources.nextElement(), context);
                }
            }
        }
    }

    /** The page: one plain text line per result. */
    public static class PageServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String[] path = req.getPathInfo() == null ? new String[0] : req.getPathInfo().split("/", 3);
            if (path.length < 3) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND, "use /spot/NAME, /rule/NAME or /event/NAME");
                return;
            }
            if (req.getParameter("user") != null) req.setAttribute("pzn.userName", req.getParameter("user"));
            for (Enumeration e = req.getParameterNames(); e.hasMoreElements(); ) {
                String name = (String) e.nextElement();
                if (name.startsWith("session.")) req.getSession().setAttribute(name.substring(8), req.getParameter(name));
            }
            resp.setContentType("text/plain;charset=UTF-8");
            PrintWriter out = resp.getWriter();
            try {
                if (path[1].equals("event")) {
                    new PznRuleTask().runTask(path[2]);
                    out.println("event " + path[2] + " ran");
                    return;
                }
                RuleTrigger trigger;
                if (path[1].equals("spot")) {
                    trigger = new ContentSpot(path[2], req);
                } else if (path[1].equals("rule")) {
                    trigger = new ContentSpot();
                    trigger.setRuleName(path[2]);
                    trigger.setRequest(req);
                } else {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                trigger.setShowError(true);
                Object[] results = trigger.getRuleResults();
                for (int i = 0; results != null && i < results.length; i++) out.println(render(results[i]));
                if (trigger.getCampaignName() != null) out.println("# campaign: " + trigger.getCampaignName());
                if (req.getParameter("profiledAs") != null) out.println(profileTests(trigger, req.getParameter("profiledAs").split(",")));
            } catch (Throwable t) {
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                out.println("error: " + t);
            }
        }
    }

    /** The profile tests of the page's rule (?profiledAs=A,B), by the trigger and by ProfilerManager. */
    static String profileTests(RuleTrigger trigger, String[] asked) throws Throwable {
        ProfilerManager manager = new ProfilerManager();
        RequestContext context = trigger.getContext();
        String rule = trigger.getRuleName();
        return "# profiles " + Arrays.toString(trigger.getProfiles()) + " first " + trigger.getProfile(0)
            + " classifications " + Arrays.toString(trigger.getClassifications())
            + "\n# trigger: as " + trigger.isProfiledAs(asked[0]) + " all " + trigger.isProfiledAsAll(asked) + " any " + trigger.isProfiledAsAny(asked)
            + "\n# manager: as " + manager.isProfiledAs(rule, asked[0], context) + " all " + manager.isProfiledAsAll(rule, asked, context)
            + " any " + manager.isProfiledAsAny(rule, asked, context);
    }

    static String render(Object result) {
        if (result instanceof WpcpmetadataGen) {
            WpcpmetadataGen item = (WpcpmetadataGen) result;
            return item.getId() + " | " + item.getTitle();
        }
        if (result instanceof Resource) return ((Resource) result).getId();
        return String.valueOf(result);
    }
}
