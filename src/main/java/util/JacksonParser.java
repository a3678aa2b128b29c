/*
 * Turns a JSON reply text into fields that HttpWork reads right after calling parser, walking the
 * root object's fields one by one and mapping arrays into Post or Category objects with Jackson.
 */
package util;

import db.BasePost;
import db.Category;
import db.Post;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Parses one response. success takes the value of the success key, and qe holds the post or
 * app_category array.
 */
public class JacksonParser {
	 public static final String
	 
		TAG_SUCCESS = "success",
		
		TAG_POSTS = "post",
		TAG_CATEGORY = "category",
		
		TAG_PID = "pid",
		TAG_TITLE = "title",
		TAG_CONTENT = "content",
		TAG_CREATED_AT = "created_at",
		
		TAG_APP_CATEGORY = "app_category";
	 
	/**
	 * Stays null when the reply has neither array; if both appear, the later one in the object
	 * replaces the earlier.
	 */
	Queue<BasePost> qe = null;
	/**
	 * Stays 0, which HttpWork treats as failure, when the reply has no success key or fails to
	 * parse.
	 */
	int success = 0;
    public void parser(String json)
    {

        JsonFactory factory = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper(factory);
        mapper.getJsonFactory().setCharacterEscapes(new HTMLCharacterEscapes());
        
        JsonNode rootNode;
		try {
			rootNode = mapper.readTree(json);
			
			Iterator<Map.Entry<String,JsonNode>> fieldsIterator = rootNode.getFields();
        	while (fieldsIterator.hasNext()) {
                Map.Entry<String,JsonNode> field = fieldsIterator.next();
                if(field.getKey() == TAG_SUCCESS){
                	// asInt converts the node to an int, so a text "1" also yields 1 and a
                	// non-numeric value yields 0.
                	success = field.getValue().asInt();
                }
                
                else if(field.getKey() == TAG_POSTS){
                	ObjectMapper submapper = new ObjectMapper();
                	submapper.getJsonFactory().setCharacterEscapes(new HTMLCharacterEscapes());
                	TypeReference<Queue<Post>> ref = new TypeReference<Queue<Post>>() {};
                	// The raw Queue cast lets the Queue<Post> result be stored in the
                	// Queue<BasePost> field.
                	qe = (Queue) submapper.readValue(field.getValue(), ref);
                }
                
                else if(field.getKey() == TAG_APP_CATEGORY){
                	ObjectMapper submapper = new ObjectMapper();
                	submapper.getJsonFactory().setCharacterEscapes(new HTMLCharacterEscapes());
                	TypeReference<Queue<Category>> ref = new TypeReference<Queue<Category>>() {};
                	qe = (Queue) submapper.readValue(field.getValue(), ref);
                }
            }
        	
		} catch (JsonProcessingException e) {
			// Parse errors are only printed, leaving success and qe with whatever they held when
			// the error occurred.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
    }
}
