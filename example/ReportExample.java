/*
 * Example: checks the account, saves one PDF into DIR, then has it mailed to two addresses.
 * Run against the stand-in report server in stubs/ (see the README):
 *   java -cp target/classes example/ReportExample.java URL CID UID UPW DIR
 */
import net.dordalin.product.odcaw.oproarts.api.MailParameter;
import net.dordalin.product.odcaw.oproarts.api.OPROARTSHandler;
import net.dordalin.product.odcaw.oproarts.api.OPROARTSParameter;
import net.dordalin.product.odcaw.oproarts.api.TemplateParameter;

public class ReportExample
{
    public static void main(String[] args) throws Exception
    {
        // The handler takes only the server URL; the account travels in each parameter object.
        OPROARTSHandler handler = new OPROARTSHandler(args[0]);
        OPROARTSParameter parameter = new OPROARTSParameter(args[1], args[2], args[3]);
        // Exits with status 1 before any template is added, so a wrong account stops here instead
        // of failing inside saveDocument.
        if (!handler.checkAuthentication(parameter))
        {
            System.err.println("The credentials check failed.");
            System.exit(1);
        }

        TemplateParameter template = parameter.addTemplate("invoice");
        template.addData("1,Pen,120");
        template.addData("2,Notebook,300");
        parameter.addTextAttached("Thank you for your order.", "note.txt", "UTF-8");
        // No format is set, so the file is DIR/invoice.pdf.
        String path = handler.saveDocument(parameter, args[4], "invoice");
        System.out.println("Saved " + path + ", " + parameter.lastResponseInfo().getPageCount() + " page(s)");

        MailParameter mail = new MailParameter();
        mail.setFrom("reports@example.com");
        mail.addTo("alice@example.com");
        mail.addTo("bob@example.com");
        mail.setSubject("Your invoice");
        // The same parameter is reused, so the invoice template and its two data rows are sent
        // again with the mail request.
        parameter.setMail(mail);
        handler.sendMail(parameter);
        System.out.println("Mailed, request id " + parameter.lastResponseInfo().getRequestId());
    }
}
