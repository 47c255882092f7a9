/*
 * Serves a plain-text listing. It reads the user permissions that earlier request processing
 * stored as a request attribute, then writes one line with the remote user and one line for each
 * role held.
 */
package ca.bc.gov.webade.example;

import ca.bc.gov.webade.Role;
import ca.bc.gov.webade.j2ee.WebAppRequestProcessingUtils;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Answers, as plain text, the signed-in user's id and the application roles the user holds.
 */
public class RolesAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Reads the permissions stored earlier under USER_PERMISSIONS_ATTRIBUTE, so that attribute
        // must be present for this request.
        WebADEUserPermissions permissions = (WebADEUserPermissions) request.getAttribute(
            WebAppRequestProcessingUtils.USER_PERMISSIONS_ATTRIBUTE);
        // The content type is set before getWriter is called, because the writer's encoding is
        // fixed once the writer is obtained.
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter();
        out.println("user: " + request.getRemoteUser());
        Role[] roles = permissions.getRoles();
        for (int i = 0; i < roles.length; i++) {
            out.println("role: " + roles[i].getName());
        }
        // Returning null tells Struts that the response is already complete, so no forward is
        // followed.
        return null;
    }
}
