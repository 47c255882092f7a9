package ca.bc.gov.webade.http;

import ca.bc.gov.webade.j2ee.WebAppInitializationUtils;
import ca.bc.gov.webade.j2ee.WebAppRequestProcessingUtils;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionServlet;

/**
 * <p>
 *
 * The webade-framework extension of the Struts {@code ActionServlet},
 * which initializes the web application on servlet initialization and
 * pre- and post-processes every request handled by the Servlet.
 *
 * </p>
 *
 * @see org.apache.struts.action.ActionServlet
 * @see ca.bc.gov.webade.j2ee.WebAppRequestProcessingUtils
 * @see ca.bc.gov.webade.j2ee.WebAppInitializationUtils
 *
 *
 */
public abstract class WebADEActionServlet
    extends ActionServlet {

    /** The Serial Version Unique Identifier */
    private static final long serialVersionUID = -1039548749058098767L;

    /**
     * @see ActionServlet#init(ServletConfig)
     */
    @Override
    public final void init(final ServletConfig config)
        throws ServletException {
        // The inherited init(ServletConfig) stores the config and then calls the no-argument
        // init() below, where the WebADE setup happens.
        super.init(config);
    }

    /**
     * @see ActionServlet#process(HttpServletRequest, HttpServletResponse)
     */
    @Override
    public final void process(final HttpServletRequest req,
                              final HttpServletResponse res)
        throws ServletException, IOException {

        // A false result skips Struts for this request, but the post-processing below still runs.
        final boolean _ok = WebAppRequestProcessingUtils.
            preprocessRequest(getServletContext(), req, res);

        // The try opens only after preprocessing returns, so an exception thrown by
        // preprocessRequest skips postprocessRequest.
        try {

            if (_ok) {
                super.process(req, res);
            }

        } finally {
            // Post-processing always runs, even if the request was not processed.
            WebAppRequestProcessingUtils.
                postprocessRequest(getServletContext(), req, res);
        }

    }

    /**
     * Returns the application code of the application that this servlet
     * implementation is acting as a front controller for.
     *
     * @return The application code of the application that this servlet
     *         implementation is acting as a front controller for.
     */
    public abstract String getApplicationCode();

    /**
     * @see ActionServlet#addServletMapping(String, String)
     */
    public final void addServletMapping(final String servletName, final String urlPattern) {
        // This is final like the other delegating overrides here, so subclasses cannot change
        // mapping registration or the request lifecycle.
        super.addServletMapping(servletName, urlPattern);
    }

    /**
     * @see ActionServlet#destroy()
     */
    @Override
    public final void destroy() {
        super.destroy();
    }

    /**
     * @see ActionServlet#destroyInternal()
     */
    @Override
    protected final void destroyInternal() {
        super.destroyInternal();
    }

    /**
     * @see ActionServlet#doGet(HttpServletRequest, HttpServletResponse)
     */
    @Override
    public final void doGet(final HttpServletRequest request,
                            final HttpServletResponse response)
        throws IOException, ServletException {
        // Struts sends GET and POST to process(), so both go through the WebADE pre- and
        // post-processing.
        super.doGet(request, response);
    }

    /**
     * @see ActionServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    @Override
    public final void doPost(final HttpServletRequest request,
                             final HttpServletResponse response)
        throws IOException, ServletException {
        super.doPost(request, response);
    }

    /**
     * @see ActionServlet#init()
     */
    @Override
    public final void init()
        throws ServletException {

        // Order matters: Struts configuration loads first, then the web application is initialized
        // under the subclass's application code, and the subclass hook runs last so it can rely on
        // both.
        super.init();

        // getApplicationCode() is called during servlet initialization, so subclasses must be able
        // to return it before any request arrives.
        WebAppInitializationUtils.
            initializeWebApp(getServletContext(), getApplicationCode());

        // A ServletException from the hook propagates out of init() and fails initialization of
        // the servlet.
        initWebADE();
    }

    /**
     * Subclasses may override this method to provide additional
     * initialization logic resulting from the configuration of the
     * servlet instance.
     *
     * @throws ServletException For any error that occurs during
     *         servlet instance initialization.
     */
    public void initWebADE()
        throws ServletException {
    }

    /**
     * @see ActionServlet#initInternal()
     */
    @Override
    protected final void initInternal()
        throws ServletException {
        super.initInternal();
    }

    /**
     * @see ActionServlet#initOther()
     */
    @Override
    protected final void initOther()
        throws ServletException {
        super.initOther();
    }

    /**
     * @see ActionServlet#initServlet()
     */
    @Override
    protected final void initServlet()
        throws ServletException {
        super.initServlet();
    }

    /**
     * @see ActionServlet#doDelete(HttpServletRequest, HttpServletResponse)
     */
    @Override
    protected final void doDelete(final HttpServletRequest request,
                                  final HttpServletResponse response)
        throws ServletException, IOException {
        super.doDelete(request, response);
    }

    /**
     * @see ActionServlet#doOptions(HttpServletRequest, HttpServletResponse)
     */
    @Override
    protected final void doOptions(final HttpServletRequest request,
                                   final HttpServletResponse response)
        throws ServletException, IOException {
        super.doOptions(request, response);
    }

    /**
     * @see ActionServlet#doPut(HttpServletRequest, HttpServletResponse)
     */
    @Override
    protected final void doPut(final HttpServletRequest request,
                               final HttpServletResponse response)
        throws ServletException, IOException {
        super.doPut(request, response);
    }

    /**
     * @see ActionServlet#doTrace(HttpServletRequest, HttpServletResponse)
     */
    @Override
    protected final void doTrace(final HttpServletRequest request,
                                 final HttpServletResponse response)
        throws ServletException, IOException {
        super.doTrace(request, response);
    }

    /**
     * @see ActionServlet#getLastModified(HttpServletRequest)
     */
    @Override
    protected final long getLastModified(final HttpServletRequest request) {
        return super.getLastModified(request);
    }

    /**
     * @see ActionServlet#service(HttpServletRequest, HttpServletResponse)
     */
    @Override
    protected final void service(final HttpServletRequest request,
                                 final HttpServletResponse response)
        throws ServletException, IOException {
        super.service(request, response);
    }

    /**
     * @see ActionServlet#service(ServletRequest, ServletResponse)
     */
    @Override
    public final void service(final ServletRequest request,
                              final ServletResponse response)
        throws ServletException, IOException {
        // The container enters here, and HttpServlet's dispatch leads to doGet or doPost and from
        // there to process().
        super.service(request, response);
    }

    /**
     * @see ActionServlet#getInitParameter(String)
     */
    @Override
    public final String getInitParameter(final String name) {
        return super.getInitParameter(name);
    }

    /**
     * @see ActionServlet#getInitParameterNames()
     */
    @Override
    public final Enumeration getInitParameterNames() {
        return super.getInitParameterNames();
    }

    /**
     * @see ActionServlet#getServletConfig()
     */
    @Override
    public final ServletConfig getServletConfig() {
        return super.getServletConfig();
    }

    /**
     * @see ActionServlet#getServletContext()
     */
    @Override
    public final ServletContext getServletContext() {
        // Both init() and process() pass this context to the WebADE utilities; because this is
        // final, subclasses cannot substitute another context.
        return super.getServletContext();
    }

    /**
     * @see ActionServlet#getServletInfo()
     */
    @Override
    public final String getServletInfo() {
        return super.getServletInfo();
    }

    /**
     * @see ActionServlet#getServletName()
     */
    @Override
    public final String getServletName() {
        return super.getServletName();
    }

    /**
     * @see ActionServlet#log(String, Throwable)
     */
    @Override
    public final void log(final String message, final Throwable throwable) {
        super.log(message, throwable);
    }

    /**
     * @see ActionServlet#log(String)
     */
    @Override
    public final void log(final String message) {
        super.log(message);
    }

    /**
     * @see ActionServlet#clone()
     */
    @Override
    protected final Object clone()
        throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * @see ActionServlet#equals(Object)
     */
    @Override
    public final boolean equals(final Object obj) {
        return super.equals(obj);
    }

    /**
     * @see ActionServlet#finalize()
     */
    @Override
    protected final void finalize()
        throws Throwable {
        super.finalize();
    }

    /**
     * @see ActionServlet#hashCode()
     */
    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * @see ActionServlet#toString()
     */
    @Override
    public final String toString() {
        return super.toString();
    }

}
