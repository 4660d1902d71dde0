import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A flat key/value list kept in insertion order, holding at most capacity entries.
 */
public class ConfigFile {
	final int capacity = 1024;
	String separators = ":=\t\r,";
	ConfigEntry[] entries = new ConfigEntry[1024];
	int count = 0;
	
	public ConfigFile() {
	}
	
	/**
	 * 读取文本文件
	 * @param fileName 资源文件名
	 * @return 0 成功，-2 出错
	 */
	public int loadFile(String fileName){
		int result = 0;	//--表示状态
		
		try {
			//-------------------读取文件
			InputStream is = getClass().getResourceAsStream(fileName);
			byte data[] = null;
			// available() may report 0 or less than the whole file. The stream is therefore read
			// once only to count bytes, then closed and reopened, because that pass consumed it.
			int size = 0;
			data = new byte[size];
			
			// 先读一遍统计长度，再重新打开
			int splitLen = 0, splitId = 0, splitOldId = 0;
			if(size == 0){
				int block = 1024;
				byte[] sd = new byte[block];
				int offset;
				while((offset = is.read(sd)) != -1) {
					size += offset;
				}
				
				data = new byte[size];
				is.close();
				is = getClass().getResourceAsStream(fileName);
			}
			new DataInputStream(is).readFully(data);
			is.close();
			
			/**
			 * 按 UTF-8 解码
			 */
			String all  =  null;
			// Decoding the whole file before splitting keeps multi-byte characters intact.
			all = new String( data ,"UTF-8");
			
			//-------------------转化为字符串,分解为记录
			splitLen = all.length();
			splitId = 0;
			splitOldId = 0;
			while(splitOldId < splitLen ){
				splitId = all.indexOf("\n",splitOldId);
				// A last line with no trailing newline runs to the end of the text.
				if (splitId == -1) splitId = all.length();
				String thisString = all.substring(splitOldId,splitId);
				splitOldId = splitId+1;
				String thisStringTrim = thisString.trim();
				// 跳过空行和注释行
				if (thisStringTrim.length() == 0 || thisStringTrim.charAt(0) == '#' ) {
					
				}else{
					// 按照 key separators 来处理字符串
					for(int i=0;i<separators.length();i++){
						// Every separator becomes a space, so "pos=3,4" gives key "pos" and value
						// "3 4", which getIntArray can split.
						thisStringTrim = thisStringTrim.replace(separators.charAt(i),' ');
					}
					//去掉首尾空格
					thisStringTrim =  thisStringTrim .trim();
					if (thisStringTrim.length() != 0) {
						// A line holding only a key has no space, so substring throws and loadFile
						// returns -2.
						int splitReturn = thisStringTrim.indexOf(' ');
						String key = thisStringTrim.substring(0, splitReturn );
						String value = thisStringTrim.substring(splitReturn+1,thisStringTrim.length());
						
						key = key.trim( );
						value = value.trim();
						
						put(key  ,value );
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing resource, returns -2. Entries put before the
			// failure are kept.
			result = -2;
			e.printStackTrace();
		}
		
		return result; 
	}
	
	//--------------功能函数
	/**
	 * 根据键值获取值，字符串形式
	 * @param key 键
	 * @return 对应的值，找不到时为 null
	 */
	public String getValue(String key){
		// Hash codes are compared first, then the keys. With duplicate keys, the first one put wins.
		int nhash = key.hashCode();
		for(int i=0; i<count; i++){
			if(entries[i].hash == nhash && entries[i].key.equals(key)) return entries[i].value;
		}
		return null;
	}
	
	/**
	 * 获得单个的数字
	 */
	public int getInt (String key ){
		String value = getValue(  key );
		if (value == null ) return 0;
		// A value that is not a number throws NumberFormatException.
		return Integer.parseInt( value );
	}
	
	/**
	 * 获取数字阵列
	 */
	public int getIntArray(String key, int[] result){
		// The key must be present, and result must have room for every number. "3 4 5" fills
		// result[0..2] and returns 3.
		String value = getValue(key);
		int retCount = 0;	//-返回总数
		int splitReturn;
		while ( (splitReturn = value.indexOf(' ')) != -1 ) {
			result[retCount] = Integer.parseInt(value.substring(0,splitReturn ));
			value = value.substring(splitReturn+1,value.length());
			value = value.trim( );
			++retCount;
		}
		
		if (value.length()>0) {
			 //---最后一个
			result[retCount] = Integer.parseInt(value);
			++retCount;
		}
		return retCount;
	}
	
	/**
	 * 安插自定义条目
	 * @param key 键
	 * @param value 值
	 */
	public void put(String key, String value){
		// Once full, further entries are dropped without notice.
		if(count >= capacity) return;
		entries[count] = new ConfigEntry(this);
		entries[count].key = key;
		entries[count].value = value;
		entries[count].hash = key.hashCode();		//--保存键的哈希值，用于查询
		++count;
	}
	
}
