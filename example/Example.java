import java.io.File;

import org.w3c.dom.Node;

import com.zalroto.util.FileDigest;
import com.zalroto.xml.XMLParser;

/**
 * Validates a settings file against the schema it names, prints its servers, then the file's MD5.
 * Run as the README shows: java -cp CLASSPATH example/Example.java example/settings.xml
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		String path = args.length > 0 ? args[0] : "example/settings.xml";
		XMLParser parser = new XMLParser(path);

		Node settings = parser.getRootNode("settings");
		for (Node server : parser.getChildNodes(settings, "server"))
		{
			System.out.println("server " + parser.getAttributeValue(server, "name")
				+ " enabled: " + parser.getBooleanAttributeValue(server, "enabled"));
		}

		System.out.println("MD5 of " + path + ": " + FileDigest.digestFile(new File(path)));
	}
}
