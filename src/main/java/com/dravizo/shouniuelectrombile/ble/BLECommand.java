/*
 * Builds, sends and parses the hex-string control frames exchanged with a vehicle's Bluetooth LE
 * module. The produceBLECommand overloads assemble a frame with placeholder checksum bytes, and
 * checkCommandCode then writes the real checksum. sendBLECommand writes COMMAND_HEAD and then the
 * frame in 20-byte pieces through the static mBleWrapper and mCharacteristic, which must be set
 * and isSendBLECommand must be true first. parseBLECommand checks a received frame's length and
 * checksum through checkCommandCode before splitting out its fields.
 */
package com.dravizo.shouniuelectrombile.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.dravizo.shouniuelectrombile.util.OtherUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

/**
 * Frame layout in bytes: 0 is 0x53, 1–15 is the 30-hex-char device code, 16 is direction, 17 is
 * user/pairing code, 18 is function, 19 is data length n, 20 to 19+n is data, 20+n and 21+n are
 * checksum high and low, and 22+n is 0x35. Every offset used below assumes a 15-byte device code.
 */
public class BLECommand{
	//蓝牙控制通信协议的报文头
	public static final String COMMAND_HEAD = "EAAEAAEE0D0A";
	
	//默认的设备码，命令校验失败时解析结果使用此默认设备码
	public static final String DEFAULT_EMOTOSNO = "080605000607000201080704070401";
	
	//蓝牙连接对象
	public static BleWrapper mBleWrapper = null;
	//发送控制命令的服务Characteristic
	public static BluetoothGattCharacteristic mCharacteristic = null;
	//当前是否可以通过蓝牙发送控制命令
	public static boolean isSendBLECommand = false;
	//控制命令发送完成标志
	public static boolean isSendFinish = false;
	//蓝牙返回订阅数据的字节数
	public static int receiveBLECommandSize = 0;
	/**
	 * 发送指令：先发送报文头，再分段发送控制指令
	 * @param context 上下文
	 * @param commString 控制指令
	 */
	public static void sendBLECommand(Context context, String commString){
		//若蓝牙连接未创建，或相关蓝牙标识未赋值
		if(mBleWrapper == null || mCharacteristic == null){
			//提示用户尚未连接蓝牙，无法发送控制指令
			ToastUtil.buildToast(context, "您尚未和车载蓝牙连接，\n相关控制命令发送失败！",
					3000, "#34373c", 20).show();
		}else{
			if(!isSendBLECommand){
				ToastUtil.buildToast(context, "蓝牙连接异常，发送控制命令失败！",
						3000, "#34373c", 20).show();
			}else{
				//A.先发送报文头
				mBleWrapper.writeDataToCharacteristic(mCharacteristic,OtherUtil.hexStringToBytes(COMMAND_HEAD));
				// Writes are paced with short sleeps; an interrupt is only printed and sending
				// continues.
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				//B.分次发送控制命令，每次发送20个字节，即40个十六进制字符
				for(int i=0;i<=commString.length()/40;i++){
					// Every pass but the last sends a full 40-char slice; the last sends whatever
					// remains from i*40.
					if(i<commString.length()/40){
						mBleWrapper.writeDataToCharacteristic(mCharacteristic, OtherUtil.hexStringToBytes
								(commString.substring(i*40, i*40+40)));
					}else{
						mBleWrapper.writeDataToCharacteristic(mCharacteristic, OtherUtil.hexStringToBytes
								(commString.substring(i*40)));
					}
					try {
						Thread.sleep(5);
						// Two 5 ms sleeps give a 10 ms gap after each piece.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}
			}
		}
	}
	/**
	 * 根据设备码、手机号码和指令名称生成控制命令
	 * @param emotoSno 十六进制字符串形式的设备码
	 * @param tel 已认证注册用户的手机号码，用于生成认证码
	 * @param commandName 控制指令名称
	 * @return 返回生成的控制命令字，String；参数为空时返回空字符串
	 */
	public static String produceBLECommand(String emotoSno, String tel, String commandName){
		String commandString = "";
		// Any empty argument returns "" with no frame built; a null argument throws
		// NullPointerException from equals.
		if(emotoSno.equals("")||tel.equals("")||commandName.equals("")){
			
		}else{
			//用户码为手机号码各位数相加结果
			commandString += emotoSno;
			
			//根据手机号码的各数字的和生成认证码，此处认证码为单个字节
			int yonghuma_int = 0;
			// The user code is the decimal digit sum of tel, e.g. "13800138000" gives
			// 1+3+8+0+0+1+3+8+0+0+0 = 24. A non-digit character throws NumberFormatException.
			for(int i = 0 ; i < tel.length(); i++){
				yonghuma_int = yonghuma_int + Integer.valueOf(tel.substring(i, i+1));
			}
			String yonghuma = "";
			// Values below 16 get a leading zero so the code always fills two hex chars and later
			// byte offsets stay aligned; 24 becomes "18" and 7 becomes "07".
			if(yonghuma_int < 16){
				yonghuma = "0" + Integer.toHexString(yonghuma_int);
			}else{
				yonghuma = "" + Integer.toHexString(yonghuma_int);
			}
			//默认方向码：'01'
			String fangxiangma = "01";
			
			//默认功能码为'01'，数据码长数据码校验均为无效值：'01'
			String gongnengma = "01";
			String shujumachang = "01";
			String shujuma = "01";
			// The checksum bytes start as placeholders; checkCommandCode replaces them unless the
			// computed sum happens to equal 0x0101.
			String jiaoyanH = "01";
			String jiaoyanL = "01";
			
			//此处开始修改除了方向码和设备码和用户码的其他项参数
			if(commandName.equals("COMMAND_0NALARM")){//开报警
				fangxiangma = "01";
				gongnengma = "36";
				shujumachang = "01";
				shujuma = "FF";
			}else if(commandName.equals("COMMAND_0FFALARM")){//关报警
				fangxiangma = "01";
				gongnengma = "36";
				shujumachang = "01";
				shujuma = "01";
			}else if(commandName.equals("COMMAND_LOCKCAR")){//锁车
				fangxiangma = "01";
				gongnengma = "39";
				shujumachang = "01";
				shujuma = "01";
			}else if(commandName.equals("COMMAND_STARTCAR")){//开锁车
				fangxiangma = "01";
				gongnengma = "39";
				shujumachang = "01";
				shujuma = "02";
			}else if(commandName.equals("COMMAND_FINDCAR")){//找车
				fangxiangma = "01";
				gongnengma = "39";
				shujumachang = "01";
				shujuma = "03";
			}
			else if(commandName.equals("COMMAND_OFFRUNDATA")){//关运行数据自动上报
				fangxiangma = "01";
				gongnengma = "3F";
				shujumachang = "01";
				shujuma = "01";
			}else if(commandName.equals("COMMAND_ONRUNDATA")){//开运行数据自动上报
				fangxiangma = "01";
				gongnengma = "3F";
				shujumachang = "01";
				shujuma = "FF";
			}else if(commandName.equals("COMMAND_OFFCHARGE")){//停止充电
				fangxiangma = "01";
				gongnengma = "47";
				shujumachang = "01";
				shujuma = "01";
			}else if(commandName.equals("COMMAND_ONCHARGE")){//开启充电
				fangxiangma = "01";
				gongnengma = "47";
				shujumachang = "01";
				shujuma = "FF";
			}else if(commandName.equals("COMMAND_OFFBATTREPAIR")){//停止均衡修复
				fangxiangma = "01";
				gongnengma = "48";
				shujumachang = "01";
				shujuma = "01";
			}else if(commandName.equals("COMMAND_ONBATTREPAIR")){//开始均衡修复
				fangxiangma = "01";
				gongnengma = "48";
				shujumachang = "01";
				shujuma = "FF";
			}else if(commandName.equals("COMMAND_OFF_FL")){//停止防拉
				fangxiangma = "01";
				gongnengma = "56";
				shujumachang = "01";
				shujuma = "01";
			}else if(commandName.equals("COMMAND_ON_FL")){//开始防拉
				fangxiangma = "01";
				gongnengma = "56";
				shujumachang = "01";
				shujuma = "FF";
			}
			else if(commandName.equals("COMMAND_OFF_EMERGENCY")){//关应急模式
				fangxiangma = "01";
				gongnengma = "57";
				shujumachang = "01";
				shujuma = "01";
			}else if(commandName.equals("COMMAND_ON_EMERGENCY")){//开应急模式
				fangxiangma = "01";
				gongnengma = "57";
				shujumachang = "01";
				shujuma = "03";
			}else if(commandName.equals("COMMAND_HORN")){//鸣笛
				fangxiangma = "01";
				gongnengma = "59";
				shujumachang = "01";
				shujuma = "FF";
			}else if(commandName.equals("COMMAND_ONECHECK")){//一键监测
				fangxiangma = "01";
				gongnengma = "60";
				// Length 00 with empty data means the frame carries no data bytes, so the checksum
				// follows byte 19 directly.
				shujumachang = "00";
				shujuma = "";
			}
			
			//拼装移动端向车载端发送的数据
			commandString = "53" + commandString + fangxiangma + yonghuma + gongnengma + shujumachang + 
					shujuma + jiaoyanH + jiaoyanL + "35";
			//计算并填入校验码
			commandString = checkCommandCode(commandString);
		}
		// If checkCommandCode rewrote the checksum, every byte of the result is re-encoded as
		// lowercase hex.
		return commandString;
	}
	/**
	 * 根据设备码、手机号码、指令名称和设置值生成控制命令
	 * @param emotoSno 十六进制字符串形式的设备码
	 * @param tel 已认证注册用户的手机号码，用于生成认证码
	 * @param commandName 控制指令名称
	 * @param setValue 设置值
	 * @return 返回生成的控制命令字，String；参数为空时返回空字符串
	 */
	public static String produceBLECommand(String emotoSno, String tel, String commandName, float setValue){
		String commandString = "";
		// Same empty-argument rule as the other overload: returns "".
		if(emotoSno.equals("")||tel.equals("")||commandName.equals("")){
			
		}else{
			//用户码为手机号码各位数相加结果
			commandString += emotoSno;
			
			//根据手机号码的各数字的和生成认证码，此处认证码为单个字节
			int yonghuma_int = 0;
			for(int i = 0 ; i < tel.length(); i++){
				yonghuma_int = yonghuma_int + Integer.valueOf(tel.substring(i, i+1));
			}
			String yonghuma = "";
			if(yonghuma_int < 16){
				yonghuma = "0" + Integer.toHexString(yonghuma_int);
			}else{
				yonghuma = "" + Integer.toHexString(yonghuma_int);
			}
			//默认方向码：'01'
			String fangxiangma = "01";
			
			//默认功能码为'01'，数据码长校验均为无效值：'01'
			String gongnengma = "01";
			String shujumachang = "01";
			String jiaoyanH = "01";
			String jiaoyanL = "01";
			
			//此处开始修改除了方向码和设备码和用户码的其他项参数

			if(commandName.equals("COMMAND_SETSPEED")){//设置车速
				fangxiangma = "01";
				gongnengma = "3D";
				shujumachang = "01";
			}else if(commandName.equals("COMMAND_SETCURRENT")){//设置工作电流
				fangxiangma = "01";
				gongnengma = "3E";
				shujumachang = "01";
			}
			
			//数据码为设置值的整数部分
			String shujuma = "";
			// The data byte is setValue truncated toward zero: 25.7 becomes 25, sent as "19", and
			// 9.5 becomes 9, sent as "09".
			if(setValue < 16){
				shujuma = "0" + Integer.toHexString((int)setValue);
			}else{
				shujuma = "" + Integer.toHexString((int)setValue);
			}
			
			//拼装移动端向车载端发送的数据
			commandString = "53" + commandString + fangxiangma + yonghuma + gongnengma + shujumachang + 
					shujuma + jiaoyanH + jiaoyanL + "35";
			//计算并填入校验码
			commandString = checkCommandCode(commandString);
		}
		return commandString;
	}
	
	/**
	 * 将收到的返回的编码进行解析，输出设备码、方向码、配对码、功能码、数据码长及数据码
	 * @param commandCode 收到的命令
	 * @return 校验通过时返回解析出的字符串数组；<br />
	 * 校验不通过时返回默认值数组。
	 */
	public static String[] parseBLECommand(String commandCode){
		// null becomes "" and spaces are stripped, so input such as "53 08 06 …" is accepted.
		if(commandCode != null){
			if(commandCode.contains(" ")){
				commandCode = commandCode.replace(" ", "");
			}
		}else{
			commandCode = "";
		}
		//定义字符数组默认值，在命令不合法时使用
		String[] defaultstrings = new String[]{DEFAULT_EMOTOSNO, "01","00","01","01","01"};
		// Result slots in order: device code, direction, pairing code, function, data length,
		// data.
		String[] strings = new String[6];
		//不足20字节，或短于数据码长所给的报文长度（23字节加数据码），视为不合法
		if(commandCode.length() < 40 || commandCode.length() < 46 + Integer.parseInt(commandCode.substring(38, 40), 16) * 2){
			return defaultstrings;
		}
		// checkCommandCode returns the space-stripped input unchanged when its checksum matches,
		// so inequality means a bad checksum.
		if(!(commandCode.equals(checkCommandCode(commandCode)))){
			return defaultstrings;
		}
		strings[0] = commandCode.substring(2, 32);//设备码30
		strings[1] = commandCode.substring(32, 34);//方向码2
		strings[2] = commandCode.substring(34, 36);//配对码2
		strings[3] = commandCode.substring(36, 38);//功能码2
		strings[4] = commandCode.substring(38, 40);//数据码长2
		// The data slice is n bytes long, taken from char 40, with n read from strings[4].
		strings[5] = commandCode.substring(40, 40+Integer.valueOf(strings[4], 16)*2);//数据码不定
		return strings;
	}
	
	/**
	 * 计算命令的校验码，校验码不正确时替换为计算出的校验码
	 * @param commandString 待检查的16进制指令
	 * @return 带有正确校验码的指令
	 */
	public static String checkCommandCode(String commandString){
		// null becomes "" and spaces are removed before parsing. An input shorter than 20 bytes
		// then fails at commandBytes[19] with ArrayIndexOutOfBoundsException.
		if(commandString != null){
			if(commandString.contains(" ")){
				commandString = commandString.replace(" ", "");
			}
		}else{
			commandString = "";
		}
		// With an odd length the final hex char is ignored, because only length/2 pairs are
		// parsed.
		int length = commandString.length();
		//存放十进制的命令数据
		int[] commandBytes = new int[length / 2];
		//将十六进制的命令字符串转换成十进制的命令数据
		for (int i = 0; i < length / 2; i++) {
			// Each two-char pair becomes one value from 0 to 255; either letter case is accepted.
			commandBytes[i] = Integer.parseInt(commandString
					.substring(i * 2, i * 2 + 2), 16);
		}
		//报文起始字节
		int check = 'S';
		//校验码高低字节
		int validationCode_int_H = 0;
		int validationCode_int_L = 0;
		//当前要校验的十进制字符的下标
		int position = 1;
		// The sum is 'S' (0x53) in place of byte 0, plus bytes 1–18, plus the length byte, plus
		// the n data bytes, plus '5' (0x35). Byte 0 itself and the checksum bytes are excluded.
		int checkSum;
		//数据码长
		int saveDataNumber = 0;
		// Byte 19 is the data length n and sets where the data ends and the checksum sits; the
		// input must hold at least 22+n bytes.
		saveDataNumber = commandBytes[19];
				
		//数据码的累加和
		int saveDataSum = 0;
		if(saveDataNumber == 0){
			
		}else{
			// With n = 0 this loop is skipped and saveDataSum stays 0.
			for(int i = 0  ; i < commandBytes[19] ; i++){
				saveDataSum =  saveDataSum + commandBytes[20+i];
			}
		}
		//计算累加和，包含起始字节和结束字节'5'
		checkSum = commandBytes[position] + check + commandBytes[position + 1]
				+ commandBytes[position + 2] + commandBytes[position + 3]
				+ commandBytes[position + 4] + commandBytes[position + 5]
				+ commandBytes[position + 6] + commandBytes[position + 7]
				+ commandBytes[position + 8] + commandBytes[position + 9]
				+ commandBytes[position + 10] + commandBytes[position + 11]
				+ commandBytes[position + 12] + commandBytes[position + 13]
				+ commandBytes[position + 14] + commandBytes[position + 15]
				+ commandBytes[position + 16] + commandBytes[position + 17]
				+ saveDataNumber + saveDataSum + '5';
		//计算生成校验码
		validationCode_int_H = checkSum/256;
		// The sum is split into high and low bytes, e.g. 1234 gives high 4 ("04") and low 210
		// ("d2").
		validationCode_int_L = checkSum - (checkSum/256)*256;
		
		// The stored checksum is at bytes 20+n and 21+n, matching the indices written in the
		// rebuild below.
		if(((commandBytes[position+19+saveDataNumber])!=validationCode_int_H)
				||(commandBytes[position+20+saveDataNumber]!=validationCode_int_L)){
			//不相等则表示校验码有误，替换为计算出的校验码
			String validationCode_string_H = "";
			String validationCode_string_L = "";
			// Both checksum bytes are zero-padded to two chars so the frame length is unchanged.
			if(validationCode_int_H < 16){
				validationCode_string_H = "0" + Integer.toHexString(validationCode_int_H);
			}else{
				validationCode_string_H = "" + Integer.toHexString(validationCode_int_H);
			}
			if(validationCode_int_L < 16){
				validationCode_string_L = "0" + Integer.toHexString(validationCode_int_L);
			}else{
				validationCode_string_L = "" + Integer.toHexString(validationCode_int_L);
			}
			//存放十六进制的命令数据
			String[] commandStrings = new String[commandBytes.length];
			//重新拼装的命令
			String newCommandString = "";
			//将十进制的命令数据转换成十六进制的命令数据
			for (int i =0; i < commandBytes.length; i++) {
				if(commandBytes[i]<16){
					commandStrings[i] = "0" + Integer.toHexString(commandBytes[i]);
				}else{
					commandStrings[i] = "" + Integer.toHexString(commandBytes[i]);
				}
				
				// Bytes before 20+n and after 21+n are copied, while the two checksum slots
				// receive the computed values; the trailing 0x35 is kept as is.
				if(i  < 19 + saveDataNumber + 1 ){
					newCommandString = newCommandString + commandStrings[i];
				}else if (i > 19 + saveDataNumber + 2){
					newCommandString = newCommandString + commandStrings[i];
				}else if (i == 19 + saveDataNumber + 1){
					newCommandString = newCommandString + validationCode_string_H;
				}else if (i == 19 + saveDataNumber + 2){
					newCommandString = newCommandString + validationCode_string_L;
				}
			}
			// Only a frame whose checksum was wrong is replaced; a correct one passes through
			// unchanged.
			commandString = newCommandString;
		}
		return commandString;
	}
}
