package ca.bc.gov.webade.j2ee;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class WebADEServletContextListener implements ServletContextListener {
    public void contextInitialized(ServletContextEvent event) {
    }
    public void contextDestroyed(ServletContextEvent event) {
    }
}
