/*
 * Sets up the example's front servlet by extending WebADEActionServlet and naming its application
 * code.
 */
package ca.bc.gov.webade.example;

import ca.bc.gov.webade.http.WebADEActionServlet;

/**
 * The front servlet of the example, for application EXAMPLE.
 */
public class ExampleActionServlet extends WebADEActionServlet {

    private static final long serialVersionUID = 4216392716345094411L;

    public String getApplicationCode() {
        return "EXAMPLE";
    }
}
