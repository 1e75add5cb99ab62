/*
 * Combines two relation graphs behind one Graph: a CoreGraph bound to the session and a JenaGraph
 * built without one. Additions, namespace lookups and writes go only to the core graph, and
 * queries go only to the Jena graph. Lookups concatenate Jena results, then core results, and
 * removal and clearing touch both. Removal and read failures in either graph are logged at debug
 * level and swallowed, so the other graph is still tried.
 */
package fr.cybero.ecm.acrennes.core.relations;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.platform.relations.CoreGraph;
import org.renterio.ecm.platform.relations.api.Graph;
import org.renterio.ecm.platform.relations.api.GraphDescription;
import org.renterio.ecm.platform.relations.api.Node;
import org.renterio.ecm.platform.relations.api.QueryResult;
import org.renterio.ecm.platform.relations.api.Resource;
import org.renterio.ecm.platform.relations.api.Statement;
import org.renterio.ecm.platform.relations.jena.JenaGraph;

/**
 * Permet de faire la gestion des relations sur les documents Renterio ainsi que sur des statements en bdd.
 *
 */
public class AcrennesGraph implements Graph {

	/**
    * Serial Version UID.
    */
   private static final long serialVersionUID = 7755961270980547369L;

   /**
    * Default logger.
    */
   private static final Log log = LogFactory.getLog(AcrennesGraph.class);

   /** CoreSession. */
   protected CoreSession session;

   /**
    * Receives every added statement; also the only source for namespaces and for write().
    */
   private Graph coreGraph;

   /**
    * Filled only through read(); add() never reaches it.
    */
   private Graph jenaGraph;

	/**
	 * Neither delegate has a description until setDescription is called; the factory in this
	 * package calls it right after construction.
	 */
	public AcrennesGraph(CoreSession session) {
		this.session = session;
		this.coreGraph = new CoreGraph(session);
		this.jenaGraph = new JenaGraph();
	}

	/**
	 * Both delegates get the same description.
	 */
	public void setDescription(GraphDescription graphDescription) {
		this.coreGraph.setDescription(graphDescription);
		this.jenaGraph.setDescription(graphDescription);
	}

	public Map<String, String> getNamespaces() {
		return this.coreGraph.getNamespaces();
	}

	/**
	 * Goes to the core graph only, so a later query() will not see this statement.
	 */
	public void add(Statement statement) {
		this.coreGraph.add(statement);
	}

	public void add(List<Statement> statements) {
		this.coreGraph.add(statements);
	}

	/**
	 * Each removal has its own try block, so a failure in the Jena graph still lets the core graph
	 * remove the statement; errors are only logged at debug level.
	 */
	public void remove(Statement statement) {
	   try {
	      this.jenaGraph.remove(statement);
	   } catch (Exception e) {
	      log.debug("Failed to remove the statement from the Jena qraph, error: " + e.getMessage());
	   }
	   try {
	      this.coreGraph.remove(statement);
	   } catch (Exception e) {
	      log.debug("Failed to remove the statement from the core qraph, error: " + e.getMessage());
	   }
	}

	public void remove(List<Statement> statements) {
      try {
         this.jenaGraph.remove(statements);
      } catch (Exception e) {
         log.debug("Failed to remove the statements from the Jena qraph, error: " + e.getMessage());
      }
      try {
         this.coreGraph.remove(statements);
      } catch (Exception e) {
         log.debug("Failed to remove the statements from the core qraph, error: " + e.getMessage());
      }
	}

	/**
	 * Plain concatenation with no de-duplication: a statement held by both graphs appears twice.
	 */
	public List<Statement> getStatements() {
	   List<Statement> list = new ArrayList<Statement>();
	   list.addAll(this.jenaGraph.getStatements());
	   list.addAll(this.coreGraph.getStatements());
		return list;
	}

	public List<Statement> getStatements(Statement statement) {
      List<Statement> list = new ArrayList<Statement>();
      list.addAll(this.jenaGraph.getStatements(statement));
      list.addAll(this.coreGraph.getStatements(statement));
		return list;
	}

	public List<Statement> getStatements(Node subject, Node predicate, Node object) {
      List<Statement> list = new ArrayList<Statement>();
      list.addAll(this.jenaGraph.getStatements(subject, predicate, object));
      list.addAll(this.coreGraph.getStatements(subject, predicate, object));
		return list;
	}

	/**
	 * Same merge as the statement lookups: Jena nodes first, then core nodes, duplicates kept.
	 */
	public List<Node> getSubjects(Node predicate, Node object) {
	   List<Node> list = new ArrayList<Node>();
	   list.addAll(this.jenaGraph.getSubjects(predicate, object));
	   list.addAll(this.coreGraph.getSubjects(predicate, object));
		return list;
	}

	public List<Node> getPredicates(Node subject, Node object) {
      List<Node> list = new ArrayList<Node>();
      list.addAll(this.jenaGraph.getPredicates(subject, object));
      list.addAll(this.coreGraph.getPredicates(subject, object));
		return list;
	}

	public List<Node> getObjects(Node subject, Node predicate) {
      List<Node> list = new ArrayList<Node>();
      list.addAll(this.jenaGraph.getObjects(subject, predicate));
      list.addAll(this.coreGraph.getObjects(subject, predicate));
		return list;
	}

	/**
	 * Short-circuits: the core graph is not consulted once the Jena graph reports a match.
	 */
	public boolean hasStatement(Statement statement) {
		return this.jenaGraph.hasStatement(statement) || this.coreGraph.hasStatement(statement);
	}

	public boolean hasResource(Resource resource) {
		return this.jenaGraph.hasResource(resource) || this.coreGraph.hasResource(resource);
	}

	/**
	 * Both Long counts are unboxed for the sum, so the result counts a statement held by both
	 * graphs twice.
	 */
	public Long size() {
		return this.jenaGraph.size() + this.coreGraph.size();
	}

	public void clear() {
		this.jenaGraph.clear();
		this.coreGraph.clear();
	}

	/**
	 * Only the Jena graph is queried, so statements stored through add() in the core graph are not
	 * visible here.
	 */
	public QueryResult query(String queryString, String language, String baseURI) {
		return this.jenaGraph.query(queryString, language, baseURI);
	}

	/**
	 * The core result overwrites the Jena result, so the returned status is the core graph's
	 * unless its read throws, in which case the Jena status is kept.
	 */
	public boolean read(String path, String lang, String base) {
	   boolean status = false;
	   try {
	      status = this.jenaGraph.read(path, lang, base);
      } catch (Exception e) {
         log.debug("Failed to read from the Jena qraph, error: " + e.getMessage());
      }
      try {
         status = this.coreGraph.read(path, lang, base);
      } catch (Exception e) {
         log.debug("Failed to read from the core qraph, error: " + e.getMessage());
      }
	   return status;
	}

	/**
	 * The stream is read once, and each graph reads its own copy of the content.
	 */
	public boolean read(InputStream in, String lang, String base) {
	   boolean status = false;
	   // An InputStream can be consumed only once, so it is buffered fully in memory to give each
	   // graph its own fresh stream over the same bytes.
	   ByteArrayOutputStream content = new ByteArrayOutputStream();
	   try {
	      byte[] buffer = new byte[4096];
	      // read returns -1 at end of stream; only the count of bytes actually read is copied each
	      // pass.
	      for (int count = in.read(buffer); -1 != count; count = in.read(buffer)) {
	         content.write(buffer, 0, count);
	      }
	      // If copying throws, the Jena read is skipped but the core graph still reads whatever
	      // bytes were buffered before the failure.
	      status = this.jenaGraph.read(new ByteArrayInputStream(content.toByteArray()), lang, base);
      } catch (Exception e) {
         log.debug("Failed to read from the Jena qraph, error: " + e.getMessage());
      }
      try {
         status = this.coreGraph.read(new ByteArrayInputStream(content.toByteArray()), lang, base);
      } catch (Exception e) {
         log.debug("Failed to read from the core qraph, error: " + e.getMessage());
      }
      return status;
	}

	/**
	 * Only the core graph is exported; statements loaded into the Jena graph are not written.
	 */
	public boolean write(String path, String lang, String base) {
		return this.coreGraph.write(path, lang, base);
	}

	public boolean write(OutputStream out, String lang, String base) {
		return this.coreGraph.write(out, lang, base);
	}
}
