// A stand-in for the console program that the supporter's Open Telnet starts
// (/resources/JniorConsoleApplication.jar, another program): it prints the arguments it was
// started with and stays open, as a console does, until its input ends. Not the console itself.
package consolestub;

public class ConsoleStub
{
    public static void main(String[] args) throws Exception
    {
        System.out.println("console started with: " + String.join(" ", args));
        while (-1 != System.in.read())
        {
        }
    }
}
