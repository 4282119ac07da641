/*
 * Walks two DOM trees side by side and reports whether they match, keeping a text description of
 * the last pair examined. compareDocuments finds each tree's body children with findBody.
 * compareNodeLists and compareNodes then recurse into each other: nodes are matched by position,
 * checked for name, type, value and attributes, and then their children are compared. Before a
 * table pair is compared, its tbody and colgroup wrappers are flattened into the table, so both
 * trees are changed in place. The _log field holds the latest description or failure reason and is
 * read with getLog; the shared space field sets the indent of logged lines.
 */
package com.amazon.KCRHTMLValidator;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * HTML Validator - compares two HTML documents and reports the mismatches
 */
public class HTMLComparator
{
    /**
     * Overwritten by basicCheck failures, by every node pair compared and by surplus-node
     * failures; null until one of these writes it.
     */
    private String _log;
    /**
     * When true, comparison lines and failure notes also go to standard output.
     */
    private boolean _canPrintComparisonLogs = false;

    public HTMLComparator(boolean canPrintComparisonLogs)
    {
        this._canPrintComparisonLogs = canPrintComparisonLogs;
    }

    /**
     * Passes when both arguments are null or both are non-null, so only a one-sided null fails and
     * sets the log. A both-null pair also returns true, so callers test for it next, before
     * dereferencing.
     */
    public boolean basicCheck(Object object1, Object object2)
    {
        if((object1==null && object2==null) || (object1!=null && object2!=null))
            return true;

        if(_canPrintComparisonLogs) System.out.println("BasicCheck failed");
        _log = "BasicCheck failed";
        return false;
    }

    public boolean isBothNull(Object object1, Object object2)
    {
        return (object1==null && object2==null);
    }
    
    /*
     * Whitespace-only text nodes count as empty nodes, so that surplus ones can be ignored in the comparison
     */
    public boolean isEmptyNode(Node node1)
    {
    	// Only text nodes can count as empty; an element with no children is never empty here.
    	if(node1.getNodeType()==Node.TEXT_NODE){
	    	if(node1.getNodeValue()==null||node1.getNodeValue().trim().length()==0){
	    		return true;
	    	}  		
    	}
    	return false;
    }

    /**
     * Indent width for logged lines. It is raised by 2 before descending into children or
     * attributes and lowered on successful returns, and it is shared by every call on this
     * instance.
     */
    public int space = 1;

    /**
     * Builds "left ?= right" after space blanks. A whitespace-only string is shown by its length,
     * e.g. three spaces on the left become "(3) whitespace chars".
     */
    public String writeOutput(Object object1, Object object2, int space)
    {
        StringBuilder output = new StringBuilder();

        for(int i=1; i<=space; i++)
        {
            output.append(" ");
        }

        if(object1 instanceof String){
        	String object1String = (String)object1;
            if(object1String.trim().length()==0)
               output.append(String.format("(%1s) whitespace chars", object1String.length()));
            else
            	output.append(object1);
        }
        else{
        	output.append(object1);
        }
            

        output.append(" ?= ");

        if(object2 instanceof String)
        {
        	String object2String = (String)object2;
        	if(object2String.trim().length()==0)
        		output.append(String.format("(%1s)whitespace chars", object2String.length()));
        	else
        		output.append(object2);
        }
        	
        else
            output.append(object2);

        if(_canPrintComparisonLogs)
            System.out.println(output.toString());

        return output.toString();
    }

    /**
     * Attribute form of the log line, "[name1:value1 ?= name2:value2]", with the same indent and
     * printing rules.
     */
    public String writeOutput(Object object1, Object object2, Object object3, Object object4, int space)
    {
        StringBuilder output = new StringBuilder();

        for(int i=1; i<=space; i++)
        {
            output.append(" ");
        }

        output.append("[").append(object1).append(":").append(object2).append(" ?= ").append(object3).append(":").append(object4).append("]");

        if(_canPrintComparisonLogs)
            System.out.println(output.toString());

        return output.toString();
    }

    /**
     * A one-sided null fails through basicCheck, two nulls match, and otherwise String.equals
     * decides.
     */
    public boolean stringEquals(String string1, String string2)
    {
        if(!basicCheck(string1, string2)) return false;
        if(isBothNull(string1, string2)) return true;

        return string1.equals(string2);
    }

    /**
     * Finds <body> nodelist of the document object model
     */
    public NodeList findBody(NodeList iNodeList)
    {   
    	NodeList tempNodeList;
    	
    	// An empty list ends one branch of the search with null, which the loop below treats as
    	// "keep looking".
    	if(iNodeList.getLength() == 0){
    		return null;
    	}
    	
        // Depth-first in document order: each item is either the body itself or is searched
        // through its own children before the next sibling is tried. The first hit wins, and its
        // children are returned.
        for(int i=0; i<iNodeList.getLength(); i++)
        {
        	if(iNodeList.item(i).getNodeName()== "body"){
        	return iNodeList.item(i).getChildNodes();
        	}
        	else{
        		tempNodeList = findBody(iNodeList.item(i).getChildNodes());
        		if(tempNodeList == null)continue;
        		return tempNodeList;
        	}
        }
        return null;
    }

    /**
     * Only the body subtrees are compared, so anything outside body is ignored. If neither
     * document has a body, both lists are null and the result is true; if only one has a body,
     * basicCheck fails.
     */
    public boolean compareDocuments(Document doc1, Document doc2)
    {
        if(!basicCheck(doc1, doc2)) return false;
        if(doc1 == null && doc2 == null) return true;

        NodeList children1 = doc1.getChildNodes();
        NodeList children2 = doc2.getChildNodes();

        /*
         * Skip the head and start comparison from body node
         */
        NodeList Body1 = findBody(children1);
        NodeList Body2 = findBody(children2);
        
        return compareNodeLists(Body1,Body2);
    }

    /*
     * Unwraps <tbody> and <colgroup> children of the given node into the node itself
     */
    public void CleanTags(Node curTag){
    	// The list is live, so moving and removing nodes below shifts indices while the loop runs.
    	NodeList nl = curTag.getChildNodes(); 
	   Node rNode;
	   for(int j=0;j<nl.getLength();j++){
		   if(nl.item(j).getNodeName() == "tbody" || nl.item(j).getNodeName() == "colgroup"){
			   rNode = nl.item(j);
			   while(rNode.hasChildNodes()){
				   Node newNode = rNode.getFirstChild();
				   rNode.removeChild(newNode);
				   // Inserting before the wrapper keeps the moved children in their original order
				   // and in the wrapper's place.
				   curTag.insertBefore(newNode,rNode);
			   }
			   curTag.removeChild(rNode);
			   // The next child has moved into index j; look at j again.
			   j--;
		   }
		   
	   }
    }
    /**
     * Joins each attribute as name:value plus a space, e.g. id=a and class=b give "id:a class:b ".
     * A null node or a node without attributes gives an empty string.
     */
    public String getAttributeString(Node curTag){
    	String tagInfo = "";
    	NamedNodeMap curAttrs = null;
    	if(curTag!= null)
    		curAttrs = curTag.getAttributes();
    	if(curAttrs!=null){
    		Node curAttr;
    		for(int k=0;k<curAttrs.getLength();k++){
    			curAttr = curAttrs.item(k);
    			tagInfo+= curAttr.getNodeName()+":" +curAttr.getNodeValue()+" ";
    			
    		}
    	}
    	return tagInfo;
    }
    /**
     * Items are compared pairwise up to the shorter length, stopping at the first mismatch. Extra
     * items in the longer list fail the comparison unless they are whitespace-only text nodes.
     */
    public boolean compareNodeLists(NodeList nl1, NodeList nl2)
    {
    	Node tag1,tag2;
        if(!basicCheck(nl1, nl2)) return false;
        if(nl1 == null && nl2 == null) return true;
        int min = Math.min(nl1.getLength(), nl2.getLength());
        for(int i=0; i<min; i++)
        {
        	 tag1 = nl1.item(i);
        	 tag2 = nl2.item(i);
        	 
        	//Stripping extra tbody node in table tag
	 		   if(tag2.getNodeName()== "table"){
	 			  // Flattening happens before compareNodes reads the table's children, so the
	 			  // children are compared without those wrappers on both sides.
	 			  CleanTags(tag2);
	 		   }
	 		   
	 		 //Stripping extra tbody node in table tag
	 		   if(tag1.getNodeName()== "table"){
	 			  CleanTags(tag1);
	 		   }
        	if(!compareNodes(tag1, tag2)){
            return false;}
        }
        //extra comparison if unequal
        if(nl1.getLength() != nl2.getLength()){
        	NodeList bigNodeList=null, smallNodeList=null;
        	String bigListName ;
        	//to determine which nodeList has extra elements 
        	if(nl1.getLength()>nl2.getLength()){
        		bigListName = "input"; 
        		bigNodeList = nl1;
        		smallNodeList = nl2;
        	}
        	else{
        		bigListName = "webKitOutput";
        		bigNodeList = nl2;
        		smallNodeList = nl1;
        	}
        	// Example: with lengths 5 and 3, items 3 and 4 of the longer list are checked. The
        	// first one that is not whitespace text is logged with its own and its parent's
        	// attributes, and the comparison fails.
        	for(int k= smallNodeList.getLength() ; k<bigNodeList.getLength(); k++){
        		if(isEmptyNode(bigNodeList.item(k)))continue;
        		Node curTag = bigNodeList.item(k);
            	String curTagInfo = getAttributeString(curTag);
            	String parentTagInfo = getAttributeString(curTag.getParentNode());
            	_log = "Tag : "+curTag.getNodeName()+" "+"attribute = "+curTagInfo+"(parent Tag:"+curTag.getParentNode().getNodeName()+" attribute = "+parentTagInfo+" ) present in "+ bigListName+" additionally : NodeListLengthCheck failed";
            	return false;
        	}
        }
        
        // Lowers the indent after a successful list, matching the increase made in compareNodes
        // before recursing.
        space -= 2;
        return true;
    }

    /**
     * Checks run in this order: null pairing, name, node type, value, attributes, then children
     * recursively. The first failure returns false, with _log describing it.
     */
    public boolean compareNodes(Node node1, Node node2)
    {
        if(!basicCheck(node1, node2)) return false;
        if(isBothNull(node1, node2)) return true;
        // The log is written before each check, so a failing name, type, value or attribute check
        // leaves this pair's description behind.
        _log = writeOutput(node1.getNodeName(), node2.getNodeName(), space)+" attributes:("+node1.getNodeName()+":"+getAttributeString(node1)+" "+node2.getNodeName()+":"+getAttributeString(node2)+")";
        if(!stringEquals(node1.getNodeName(), node2.getNodeName())) return false;
        if(node1.getNodeType() != node2.getNodeType())
        {
            if(_canPrintComparisonLogs) System.out.println("NodeTypeCheck failed");
            _log = "NodeTypeCheck failed : "+node1.getNodeName()+"=?"+node2.getNodeName()+" attributes:("+node1.getNodeName()+"="+getAttributeString(node1)+" "+node2.getNodeName()+"="+getAttributeString(node2)+")";
            return false;
        }
        // This overwrite means a failure from here on reports the value pair rather than the name
        // pair.
        _log = writeOutput(node1.getNodeValue(), node2.getNodeValue(), space)+" attributes:("+node1.getNodeName()+":"+getAttributeString(node1)+" "+node2.getNodeName()+":"+getAttributeString(node2)+")";
        NamedNodeMap attributes1 = node1.getAttributes();
        NamedNodeMap attributes2 = node2.getAttributes();
        // Values must match, but two whitespace-only text nodes count as equal.
        if(!(isEmptyNode(node1) && isEmptyNode(node2)) && !stringEquals(node1.getNodeValue(), node2.getNodeValue())) return false;
        if(!compareAttributes(attributes1, attributes2)) return false;

        NodeList children1 = node1.getChildNodes();
        NodeList children2 = node2.getChildNodes();

        // Sets the indent for the children's log lines; compareNodeLists lowers it again on
        // success.
        space += 2;

        return compareNodeLists(children1, children2);
    }

    /**
     * Attributes are matched by index, so both maps must list them in the same order after counts
     * are found equal. A count mismatch fails without setting _log.
     */
    public boolean compareAttributes(NamedNodeMap named1, NamedNodeMap named2)
    {
        if(!basicCheck(named1, named2)) return false;
        if(isBothNull(named1, named2)) return true;

        if(named1.getLength() != named2.getLength())
        {
            if(_canPrintComparisonLogs) System.out.println("AttributeLengthCheck failed");
            return false;
        }

        space += 2;
        for(int i=0; i<named1.getLength(); i++)
        {
            Node node1 = named1.item(i);
            Node node2 = named2.item(i);

            if(!basicCheck(node1.getNodeName(), node2.getNodeName())) return false;
            writeOutput(node1.getNodeName(), node1.getNodeValue(), node2.getNodeName(), node2.getNodeValue(), space);

            if(!stringEquals(node1.getNodeName(), node2.getNodeName())) return false;
            if(!stringEquals(node1.getNodeValue(), node2.getNodeValue())) return false;
        }

        space -= 2;

        return true;
    }

    public String getLog()
    {
        return this._log;
    }
}
