/*
 * Keeps the game's save data in one record-store record: 110 ints in values and 4 strings in
 * texts. The constructor opens or creates the store and calls load; load seeds defaults and adds a
 * record when the store is empty, otherwise reads record 1 back in the order save writes it, all
 * ints then UTF strings. save serializes the same layout and either overwrites recordId or appends
 * a new record and keeps its id.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SchoolStore {
	//--------公共变量
	public final int recordCount = 110;
	public final int textCount = 4;
	
	//---------私有变量
	private RecordStore store = null;
	/**
	 * Set by load to 1, or by save(false) to the id that addRecord returns; save(true) writes to
	 * this id.
	 */
	private int recordId;//-----表示存档的位置

	public int values[] = null;	//-----非文本信息
	public String texts[] = null;	//-----文本信息
	
	//构造函数
	public SchoolStore(){
		//-------分配空间
		values = new int[recordCount];
		texts = new String[textCount];
		
		//-------初始化存储
		try {
			store  = RecordStore.openRecordStore("school240", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//-------加载存档
		load();
	}
	
	//---------加载存档
	public void load(){
		if(store == null) return;
		byte rms[] = null;
		//----------读取记录
		try {
			if(store.getNumRecords() == 0){
				resetDefaults();
				// False appends, since there is no record yet for setRecord to replace; this also
				// sets recordId.
				save(false);//--不是覆盖存档
			}else{
				recordId = 1;
				rms = store.getRecord(recordId);
				if(rms == null){
					resetDefaults();
				}else{
					ByteArrayInputStream bais = new ByteArrayInputStream(rms);
					DataInputStream dis = new DataInputStream(bais);
					// Reading order and counts must match save exactly, or the ints and strings
					// come back shifted.
					for(int i=0; i<recordCount; i++ ){
						values[i] = dis.readInt();
					}
					for(int i=0; i<textCount; i++){
						texts[i] = dis.readUTF();
					}
					bais = null;
					dis = null;
				}
				rms = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		rms = null;
		System.gc();
	}
	
	public void save(boolean isUpdate){
		if(store == null) return;
		
		//--------输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			//--------写入值---------
			for(int i=0; i<recordCount; i++){
				dos.writeInt(values[i]);
			}
			for(int i=0; i<recordCount; i++){
				
			}
			
			//----------写入文本----------
			for(int i=0; i<textCount; i++) dos.writeUTF(texts[i]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//-----------提取数据流
		byte rms[] = baos.toByteArray();

		//------------写入存储-----------
		try {
			if(isUpdate){
				store.setRecord(recordId, rms, 0, rms.length);
			}else{
				recordId = store.addRecord(rms, 0, rms.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
		//--------释放空间
		baos = null;
		dos = null;
		rms = null;
		System.gc();
	}
	
	//----------默认值
	public void resetDefaults(){
		values[0] = 1;
		values[1] = 2;
		values[2] = 1;
		values[3] = 0;
		values[4] = 0;
		values[5] = 0;
		values[6] = 0;
		values[7] = 0;
		values[8] = 0;
		values[9] = 0;
		
		for(int i=10; i<=18; i++) values[i] = 1;
		for(int i=19; i<=36; i++) values[i] = 0;
		
		values[101] = 1;
		values[102] = 1;
		values[103] = 1;
		values[104] = 1;
		values[105] = 1;
		values[106] = 1;
		values[107] = 1;
		values[108] = 1;
		values[109] = 1;
		
		// Indices 37 to 100 are zeroed first; the following lines then set seven of them to 1.
		for(int i=37; i<101; i++) values[i] = 0;//----先全部清零，再设置默认为1的项
		values[47] = 1;
		values[55] = 1;
		values[44] = 1;
		values[45] = 1;
		values[46] = 1;
		values[62] = 1;
		values[68] = 1;
		
		
		//--------游戏初始化文本
		texts[0] = "学校名：";
		texts[1] = "年级：";
		texts[2] = "名称:";
		texts[3] = "别名:";
	}

	
}
