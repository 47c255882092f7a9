package ca.bc.gov.webade.j2ee;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class WebAppRequestProcessingUtils {
    public static boolean preprocessRequest(ServletContext context, HttpServletRequest req,
        HttpServletResponse res) throws ServletException, IOException {
        return true;
    }
    public static void postprocessRequest(ServletContext context, HttpServletRequest req,
        HttpServletResponse res) {
    }
}
