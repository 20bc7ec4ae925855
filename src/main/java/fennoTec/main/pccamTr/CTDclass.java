/*
 * Loads calibration coefficients for an SBE 19 or SBE 25 profiler from a text file, shows them as
 * text, and turns raw hex sample strings into temperature, salinity and pressure. fileload passes
 * each file line to Coefdata, which fills the coefficient fields (handing ExtVolt and SBE38 lines
 * on to ctdextvolt); coefview then formats the fields, and both results go out as Handler
 * messages. The inherited CTD_number picks the model in parsing, display and conversion, and
 * Cont_Raw reads the same coefficient fields, so it only gives meaningful values after a file has
 * been loaded. Separately, chartDATASTR gathers incoming bytes into lines and hands each line to
 * chartsend, which splits out a tag-wrapped item.
 */
package fennoTec.main.pccamTr;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * CTD_number, LOG_TAG, CTDextlistname and CTDextlist are inherited. A CTD_number other than 19 or
 * 25 leaves every coefficient at 0, makes coefview return null, and makes Cali_Temp and Cali_Cond
 * return 0.
 */
public class CTDclass extends BlueTerm{
	/**
	 * Holds the partial line across chartDATASTR calls, so a line split over two received chunks
	 * is joined before it is handed on.
	 */
	public String CTDtextDATA="";
	/**
	 * For SBE 19 these are the temperature terms; SBE 25 files store their pressure A0..A2 here as
	 * well, and Cali_Pres uses them that way.
	 */
	public double TA0 =0;
	public double TA1 =0;
	public double TA2 =0;
	public double TA3 =0;
	/**
	 * SBE 25 files fill this from their "<Offset>" line.
	 */
	public double TOFFSET =0;
	/**
	 * Conductivity terms shared by both models; CF0 and CSLOPE are only read from SBE 19 files.
	 */
	public double CG =0;
	public double CH =0;
	public double CI =0;
	public double CJ =0;
	public double CF0 =0;
	public double CPCOR =0;
	public double CTCOR =0;
	public double CSLOPE =0;

	/**
	 * Filled only from SBE 25 files, where they drive the frequency-based formula in Cali_Temp.
	 */
	public double TG =0;
	public double TH =0;
	public double TI =0;
	public double TJ =0;

	public double TF0 =0;

	/**
	 * Read only from SBE 19 files; Cali_Pres chains the PTEMPA, PTCA, PTCB and PA groups in that
	 * order.
	 */
	public double PA0 =0;
	public double PA1 =0;
	public double PA2 =0;
	public double PTCA0 =0;
	public double PTCA1 =0;
	public double PTCA2 =0;
	public double PTCB0 =0;
	public double PTCB1 =0;
	public double PTCB2 =0;
	public double PTEMPA0 =0;
	public double PTEMPA1 =0;
	public double PTEMPA2 =0;
	public double POFFSET =0;
	private BlueTerm mBlueTerm;

	/**
	 * Receives what=1 and what=0 after a file load, and what=10 after ctdextvolt has filled the
	 * external lists.
	 */
	private final Handler mHandlerCTD;

	public CTDclass(Handler handler) {
		mHandlerCTD = handler;
	}

	/**
	 * Builds a CRLF-separated listing of the coefficients for the current model, grouped as Temp,
	 * Cond and Pres, and returns null for any other model.
	 */
	public String coefview()
	{
		String datastr=null;
		Log.e(LOG_TAG, "park2_0_1=");
		if(CTD_number==19)
		{
			datastr="SBE 19 Coef"+"\r"+"\n"+"\r"+"\n";
			datastr=datastr+"Temp"+"\r"+"\n";
			datastr=datastr+String.format("TA0 = %f"+"\r"+"\n", TA0);
			datastr=datastr+String.format("TA1 = %f"+"\r"+"\n", TA1);
			datastr=datastr+String.format("TA2 = %f"+"\r"+"\n", TA2);
			datastr=datastr+String.format("TA3 = %f"+"\r"+"\n", TA3);
			datastr=datastr+String.format("TOFFSET = %f"+"\r"+"\n", TOFFSET);
			datastr=datastr+"\r"+"\n";
			Log.e(LOG_TAG, "park2_0_1="+String.format("TA0 = %f"+"\r"+"\n", TA0));
			datastr=datastr+"Cond"+"\r"+"\n";
			datastr=datastr+String.format("G = %f"+"\r"+"\n", CG);
			datastr=datastr+String.format("H = %f"+"\r"+"\n", CH);
			datastr=datastr+String.format("I = %f"+"\r"+"\n", CI);
			datastr=datastr+String.format("J = %f"+"\r"+"\n", CJ);
			datastr=datastr+String.format("CF0 = %f"+"\r"+"\n", CF0);
			datastr=datastr+String.format("Cpcor = %f"+"\r"+"\n", CPCOR);
			datastr=datastr+String.format("CTcor = %f"+"\r"+"\n", CTCOR);
			datastr=datastr+String.format("CSLOPE = %f"+"\r"+"\n", CSLOPE);
			datastr=datastr+"\r"+"\n";
			datastr=datastr+"Pres"+"\r"+"\n";
			// Pressure terms are printed with 10 decimals, because the plain %f used above keeps
			// only 6 and would round small terms to zero.
			datastr=datastr+String.format("PA0 = %.10f"+"\r"+"\n", PA0);
			datastr=datastr+String.format("PA1 = %.10f"+"\r"+"\n", PA1);
			datastr=datastr+String.format("PA2 = %.10f"+"\r"+"\n", PA2);
			datastr=datastr+String.format("PTCA0 = %.10f"+"\r"+"\n", PTCA0);
			datastr=datastr+String.format("PTCA1 = %.10f"+"\r"+"\n", PTCA1);
			datastr=datastr+String.format("PTCA2 = %.10f"+"\r"+"\n", PTCA2);
			datastr=datastr+String.format("PTCB0 = %.10f"+"\r"+"\n", PTCB0);
			datastr=datastr+String.format("PTCB1 = %.10f"+"\r"+"\n", PTCB1);
			datastr=datastr+String.format("PTCB2 = %.10f"+"\r"+"\n", PTCB2);
			datastr=datastr+String.format("PTEMPA0 = %.10f"+"\r"+"\n", PTEMPA0);
			datastr=datastr+String.format("PTEMPA1 = %.10f"+"\r"+"\n", PTEMPA1);
			datastr=datastr+String.format("PTEMPA2 = %.10f"+"\r"+"\n", PTEMPA2);
			datastr=datastr+String.format("POFFSET = %.10f"+"\r"+"\n", POFFSET);
			datastr=datastr+"\r"+"\n";
		}
		else if(CTD_number==25)
		{
			// The SBE 25 listing prints every term with 10 decimals and shows no CF0, CSLOPE or
			// the PT* pressure chain.
			datastr="SBE 25 Coef"+"\r"+"\n"+"\r"+"\n";
			datastr=datastr+"Temp"+"\r"+"\n";
			datastr=datastr+String.format("G = %.10f"+"\r"+"\n", TG);
			datastr=datastr+String.format("H = %.10f"+"\r"+"\n", TH);
			datastr=datastr+String.format("I = %.10f"+"\r"+"\n", TI);
			datastr=datastr+String.format("J = %.10f"+"\r"+"\n", TJ);
			datastr=datastr+String.format("F0 = %.10f"+"\r"+"\n", TF0);
			datastr=datastr+"\r"+"\n";
			datastr=datastr+"Cond"+"\r"+"\n";
			datastr=datastr+String.format("G = %.10f"+"\r"+"\n", CG);
			datastr=datastr+String.format("H = %.10f"+"\r"+"\n", CH);
			datastr=datastr+String.format("I = %.10f"+"\r"+"\n", CI);
			datastr=datastr+String.format("J = %.10f"+"\r"+"\n", CJ);
			datastr=datastr+String.format("Cpcor = %.10f"+"\r"+"\n", CPCOR);
			datastr=datastr+String.format("CTcor = %.10f"+"\r"+"\n", CTCOR);
			datastr=datastr+"\r"+"\n";
			datastr=datastr+"Pres"+"\r"+"\n";
			// The SBE 25 pressure terms are shown from TA0..TA2, where Coefdata stores the file's
			// A0..A2.
			datastr=datastr+String.format("A0 = %.10f"+"\r"+"\n", TA0);
			datastr=datastr+String.format("A1 = %.10f"+"\r"+"\n", TA1);
			datastr=datastr+String.format("A2 = %.10f"+"\r"+"\n", TA2);
			datastr=datastr+"\r"+"\n";
		}
		return datastr;
	}
	/**
	 * Feeds every line of the named file through Coefdata, then sends the formatted coefficients
	 * to the handler. CTD_number must already be set, because Coefdata and coefview both branch on
	 * it.
	 */
	public void fileload(String appfileName)
	{
		String line, fileline="";

		try {
			Log.e(LOG_TAG, "park5_1="+appfileName);
			File myFile = new File(appfileName); 

			// When the file does not exist, no message is sent and the fields keep their old
			// values.
			if (myFile.exists()) {						
				BufferedReader inFile = new BufferedReader(new FileReader(myFile));

				// read until there's nothing left
				while ((line = inFile.readLine()) != null)
				{
					Coefdata(line);
				}
				inFile.close();

				// coefview runs only after all lines are parsed, so the text shows the final value
				// of any key that appears more than once.
				fileline=coefview();
				mHandlerCTD.obtainMessage(1, 1, -1).sendToTarget();
				// Carries the text length in arg1 and the text itself in obj, after the what=1
				// message.
				mHandlerCTD.obtainMessage(0, fileline.length(), -1, fileline).sendToTarget();
			}
		}
		catch (IOException e){
			System.out.println("읽기 도중에 예외 발생...");
		}
	}	
	/**
	 * Splits a byte stream into lines on LF (10). Each complete line goes to chartsend, and then
	 * the buffer is cleared.
	 */
	@Override
	public void chartDATASTR(byte[] DATA)
	{
		int i=0;
		for(i=0;i<DATA.length;i++)
		{
			if(DATA[i]==10)
			{
				Log.e(LOG_TAG, "park2_0_1="+CTDtextDATA);
				//텍스트 지우기
				chartsend(CTDtextDATA.getBytes());
				CTDtextDATA="";
			}else{
				// Spaces and CR bytes are dropped, so "<T> 1.5 </T>\r\n" reaches chartsend as
				// "<T>1.5</T>".
				if(DATA[i]==' '||DATA[i]==13);
				else CTDtextDATA=CTDtextDATA+(char)DATA[i];
			}
		}
	}

	@Override
	public void chartsend(byte[] DATA){
		int i=0;
		int mode=1;
		String name = null;
		String data = null;
		String end = null;
		for(i=0;i<DATA.length;i++)
		{
			if(i>=DATA.length)
			{
				mode++;
			}

			switch(mode)
			{
			// Mode 1 skips bytes until the first '<' and resets the three buffers.
			case 1:
				if(DATA[i]=='<')
				{
					mode=2;
					//버퍼 초기화
					name="";
					data="";
					end="";
				}
				break;
			case 2:	
				//이름
				if(DATA[i]=='>')
				{
					mode=3;
				}else{
					name=name+(char)DATA[i];
				}
				break;
			// Mode 3 collects the value until the next '<', which starts the closing tag.
			case 3:
				//확인
				if(DATA[i]=='<')
				{
					mode=4;
				}else{
					//차트 데이터
					data=data+(char)(DATA[i]);
				}
				break;
			case 4:
				//끝확인
				if(DATA[i]=='/')
				{
					mode=5;
				}
				break;
			// Mode 5 collects the closing name. The '>' that ends it sets mode 0, which matches no
			// case, so any later bytes are ignored.
			case 5:
				if(DATA[i]=='>')
				{
					mode=0;
				}else{
					end=end+(char)(DATA[i]);
				}
				break;
			}	
		}
		Log.e(LOG_TAG, "park2_1="+name);
		Log.e(LOG_TAG, "park2_2="+data);
		Log.e(LOG_TAG, "park2_3="+end);

		data=name+"="+data+"\r"+"\n";
	}	
	/**
	 * Parses a "name=value,name=value" line into the inherited CTDextlistname and CTDextlist. For
	 * "ExtVolt0=1.2,ExtVolt1=3", the names are ExtVolt0 and ExtVolt1 and the values are "1.2" and
	 * "3".
	 */
	public void ctdextvolt(byte[] DATA)
	{
		int i=0;
		int mode=1;
		String name = "";
		String data = "";
		Log.e(LOG_TAG, "park5=start");
		for(i=0;i<DATA.length;i++)
		{
			// CR and LF bytes are skipped in both modes, so line endings never reach a name or a
			// value.
			if(DATA[i]==10||DATA[i]==13);
			else
			{
				switch(mode)
				{
				case 1:
					if(DATA[i]=='=')
					{
						Log.e(LOG_TAG, "park5_name= "+name);
						CTDextlistname.add(name);
						name="";
						mode=2;
					}else{
						name=name+(char)(DATA[i]);
					}
					break;
				// In mode 2 a '=' is kept as part of the value; only ',' ends a value.
				case 2:
					if(DATA[i]==',')
					{
						mode=1;
						CTDextlist.add(data);
						Log.e(LOG_TAG, "park5_bi= "+data);
						data="";
					}else{
						data=data+(char)(DATA[i]);
					}
					break;
				}
			}
		}
		// The last value has no trailing comma, so it is added after the loop. A line without any
		// '=' still adds one empty value here and no name.
		CTDextlist.add(data);
		Log.e(LOG_TAG, "park5="+String.format("s%d-%d", CTDextlistname.size(),CTDextlist.size()));
		// Tells the handler (what=10) that the external lists are filled.
		mHandlerCTD.obtainMessage(10, 1, -1).sendToTarget();
	}

	/**
	 * Parses one coefficient line into the matching field. SBE 19 lines look like "KEY=value"; SBE
	 * 25 lines are indented tags like "  <G>value</G>". A line matching no key is ignored.
	 */
	public void Coefdata(String Data)
	{
		Log.e(LOG_TAG, "park2_3=");

		if(CTD_number==19)
		{
			Log.e(LOG_TAG, "park2_3="+Data);
			// The fixed-length prefixes below are cut from the line padded with blanks, so a line
			// shorter than 8 characters (such as "G=1.5" or an empty one) cannot make them throw.
			String head = Data+"        ";
			String strin = head.substring(0, 7);
			// ExtVolt and SBE38 lines are also passed through the key checks below, but none of
			// those keys starts with these letters.
			if(strin.equals("ExtVolt"))
			{
				Log.e(LOG_TAG, "park2_3="+Data);
				ctdextvolt(Data.getBytes());
			}
			strin = head.substring(0, 5);
			if(strin.equals("SBE38"))
			{
				Log.e(LOG_TAG, "park2_3="+Data);
				ctdextvolt(Data.getBytes());
			}
			String ta0 = "TA0=";
			String ta1 = "TA1=";
			String ta2 = "TA2=";
			String ta3 = "TA3=";
			String toffset = "TOFFSET=";
			String cg = "G=";
			String ch = "H=";
			String ci = "I=";
			String cj = "J=";
			String cf0 = "CF0=";
			String cpcor = "CPCOR=";
			String ctcor = "CTCOR=";
			String cslope = "CSLOPE=";
			String pa0 = "PA0=";
			String pa1 = "PA1=";
			String pa2 = "PA2=";
			String ptca0 = "PTCA0=";
			String ptca1 = "PTCA1=";
			String ptca2 = "PTCA2=";
			String ptcb0 = "PTCB0=";
			String ptcb1 = "PTCB1=";
			String ptcb2 = "PTCB2=";
			String ptempa0 = "PTEMPA0=";
			String ptempa1 = "PTEMPA1=";
			String ptempa2 = "PTEMPA2=";
			String poffset = "POFFSET=";

			// Each key ends in its only '=', so a line can match at most one key. For
			// "TA0=1.5e-3", compare1 is "TA0=" and TA0 becomes 0.0015; parseDouble trims
			// surrounding blanks from the value.
			String compare = head.substring(0, 2);
			String compare1 = head.substring(0, 4);
			String compare2 = head.substring(0, 6);
			String compare3 = head.substring(0, 7);
			String compare4 = head.substring(0, 8);

			if(compare1.equals(ta0)) TA0 = Double.parseDouble(Data.substring(4));
			if(compare1.equals(ta1)) TA1 = Double.parseDouble(Data.substring(4));
			if(compare1.equals(ta2)) TA2 = Double.parseDouble(Data.substring(4));
			if(compare1.equals(ta3)) TA3 = Double.parseDouble(Data.substring(4));
			if(compare4.equals(toffset)) TOFFSET = Double.parseDouble(Data.substring(8));
			if(compare.equals(cg)) CG = Double.parseDouble(Data.substring(2));
			if(compare.equals(ch)) CH = Double.parseDouble(Data.substring(2));
			if(compare.equals(ci)) CI = Double.parseDouble(Data.substring(2));
			if(compare.equals(cj)) CJ = Double.parseDouble(Data.substring(2));
			if(compare1.equals(cf0)) CF0 = Double.parseDouble(Data.substring(4));
			if(compare2.equals(cpcor)) CPCOR = Double.parseDouble(Data.substring(6));
			if(compare2.equals(ctcor)) CTCOR = Double.parseDouble(Data.substring(6));
			if(compare3.equals(cslope)) CSLOPE = Double.parseDouble(Data.substring(7));
			if(compare1.equals(pa0)) PA0 = Double.parseDouble(Data.substring(4));
			if(compare1.equals(pa1)) PA1 = Double.parseDouble(Data.substring(4));
			if(compare1.equals(pa2)) PA2 = Double.parseDouble(Data.substring(4));
			if(compare2.equals(ptca0)) PTCA0 = Double.parseDouble(Data.substring(6));
			if(compare2.equals(ptca1)) PTCA1 = Double.parseDouble(Data.substring(6));
			if(compare2.equals(ptca2)) PTCA2 = Double.parseDouble(Data.substring(6));
			if(compare2.equals(ptcb0)) PTCB0 = Double.parseDouble(Data.substring(6));
			if(compare2.equals(ptcb1)) PTCB1 = Double.parseDouble(Data.substring(6));
			if(compare2.equals(ptcb2)) PTCB2 = Double.parseDouble(Data.substring(6));
			if(compare4.equals(ptempa0)) PTEMPA0 = Double.parseDouble(Data.substring(8));
			if(compare4.equals(ptempa1)) PTEMPA1 = Double.parseDouble(Data.substring(8));
			if(compare4.equals(ptempa2)) PTEMPA2 = Double.parseDouble(Data.substring(8));
			if(compare4.equals(poffset)) POFFSET = Double.parseDouble(Data.substring(8));
		}
		else if(CTD_number==25)
		{
			// The indent tells the sections apart: temperature and pressure tags have two leading
			// spaces, conductivity tags four, so "  <G>" and "    <G>" fill TG and CG.
			String ta0 = "  <A0>";
			String ta1 = "  <A1>";
			String ta2 = "  <A2>";
			String toffset = "  <Offset>";
			String tg = "  <G>";
			String th = "  <H>";
			String ti = "  <I>";
			String tj = "  <J>";
			String tf0 = "  <F0>";
			String cg = "    <G>";
			String ch = "    <H>";
			String ci = "    <I>";
			String cj = "    <J>";
			String cpcor = "    <CPcor>";
			String ctcor = "    <CTcor>";

			// Each length check keeps substring(0, n) from throwing on shorter lines.
			if(Data.length()>5)
			{
				// The value lies between the 5-character opening and the 4-character "</G>". For "
				// <G>4.5e-3</G>" (length 15), substring(5, 11) gives "4.5e-3". A trailing blank or
				// CR would shift this cut.
				if(Data.substring(0, 5).equals(tg)) TG = Double.parseDouble(Data.substring(5,Data.length()-4));
				if(Data.substring(0, 5).equals(th)) TH = Double.parseDouble(Data.substring(5,Data.length()-4));
				if(Data.substring(0, 5).equals(ti)) TI = Double.parseDouble(Data.substring(5,Data.length()-4));
				if(Data.substring(0, 5).equals(tj)) TJ = Double.parseDouble(Data.substring(5,Data.length()-4));
			}
			if(Data.length()>6)
			{	
				// "</F0>" and "</A0>" are 5 characters long, so 5 are cut from the end.
				if(Data.substring(0, 6).equals(tf0)) TF0 = Double.parseDouble(Data.substring(6,Data.length()-5));
				if(Data.substring(0, 6).equals(ta0)) TA0 = Double.parseDouble(Data.substring(6,Data.length()-5));
				if(Data.substring(0, 6).equals(ta1)) TA1 = Double.parseDouble(Data.substring(6,Data.length()-5));
				if(Data.substring(0, 6).equals(ta2)) TA2 = Double.parseDouble(Data.substring(6,Data.length()-5));
			}
			if(Data.length()>7)
			{	
				if(Data.substring(0, 7).equals(cg)) CG = Double.parseDouble(Data.substring(7,Data.length()-4));
				if(Data.substring(0, 7).equals(ch)) CH = Double.parseDouble(Data.substring(7,Data.length()-4));
				if(Data.substring(0, 7).equals(ci)) CI = Double.parseDouble(Data.substring(7,Data.length()-4));
				if(Data.substring(0, 7).equals(cj)) CJ = Double.parseDouble(Data.substring(7,Data.length()-4));
			}
			if(Data.length()>10)
			{	
				// "</Offset>" is 9 characters long.
				if(Data.substring(0, 10).equals(toffset)) TOFFSET = Double.parseDouble(Data.substring(10,Data.length()-9));
			}
			if(Data.length()>11)
			{	
				// "</CPcor>" and "</CTcor>" are 8 characters long.
				if(Data.substring(0, 11).equals(cpcor)) CPCOR = Double.parseDouble(Data.substring(11,Data.length()-8));
				if(Data.substring(0, 11).equals(ctcor)) CTCOR = Double.parseDouble(Data.substring(11,Data.length()-8));
			}
		}
	}
	/**
	 * Converts one hex sample of at least 22 characters into "DATA@, temp, sali, pres", each value
	 * formatted %9.6f.
	 */
	public String Cont_Raw(String DataString)
	{
		// Fixed layout: 6 hex digits each for temperature, conductivity and pressure counts, then
		// 4 for the voltage that Cali_Pres uses for its temperature correction.
		String tout = DataString.substring(0, 6);
		String cout = DataString.substring(6, 12);
		String pout = DataString.substring(12, 18);
		String vout = DataString.substring(18, 22);

		int temp_int = Integer.parseInt(tout, 16);
		int cond_int = Integer.parseInt(cout, 16);
		int pres_int = Integer.parseInt(pout, 16);
		int extv_int = Integer.parseInt(vout, 16);

		// Temperature and pressure must be computed first, because conductivity is corrected with
		// both and salinity needs all three.
		double temp = Cali_Temp(temp_int);
		double pres = Cali_Pres(extv_int, pres_int);
		double cond = Cali_Cond(cond_int,temp,pres);
		double sali = Cali_Sali(cond,temp,pres);					
		DataString = String.format("DATA@, %9.6f,",temp);
		DataString = DataString+String.format(" %9.6f,", sali);
		DataString = DataString+String.format(" %9.6f",pres);
		return DataString;
	}
	/**
	 * Returns degrees Celsius, from 1/polynomial minus 273.15.
	 */
	public double Cali_Temp(double t_count)
	{
		double Temp = 0;
		if(CTD_number==19)
		{
			// For SBE 19 a count of 524288 gives t_volt 0, so R = 1.024E08/20480 = 5000 and Temp =
			// 1/(TA0+TA1·ln5000+…) − 273.15.
			double t_volt = (t_count - 524288)/1.6E07;
			double R = ( (2.9E09)*t_volt + (1.024E08) ) / ( 20480.0 - 200000.0*t_volt );
			Temp = (1.0/(TA0+TA1*Math.log(R)+TA2*Math.log(R)*Math.log(R)+TA3*Math.log(R)*Math.log(R)*Math.log(R))) - 273.15;
		}else if(CTD_number==25)
		{			
			// For SBE 25 the count divided by 256 is a frequency; when it equals TF0, every log
			// term is 0 and Temp = 1/TG − 273.15.
			double temp_pre01 = t_count/256.0;
			Temp = (1.0/(TG+TH*Math.log(TF0/temp_pre01)+TI*Math.log(TF0/temp_pre01)*Math.log(TF0/temp_pre01)+TJ*Math.log(TF0/temp_pre01)*Math.log(TF0/temp_pre01)*Math.log(TF0/temp_pre01))) - 273.15;
		}
		return Temp;
	}
	/**
	 * Evaluates a polynomial in the frequency (no linear term), then divides by the temperature
	 * and pressure correction 1+CTCOR·temp+CPCOR·pres.
	 */
	public double Cali_Cond(double c_count, double temp, double pres)
	{
		double Cond = 0;

		// A count of 1280000 gives 5000 Hz, so cond_fre is 5 (kHz).
		double cond_fre = (c_count/256.0)/1000.0;
		if(CTD_number==19)
		{
			Cond = (CG + CH*(cond_fre*cond_fre) + CI*(cond_fre*cond_fre*cond_fre) + CJ*(cond_fre*cond_fre*cond_fre*cond_fre))/(1+CTCOR*temp+CPCOR*pres);
		}else if(CTD_number==25)
		{
			// The SBE 25 result is additionally divided by 10.
			Cond = (CG + CH*(cond_fre*cond_fre) + CI*(cond_fre*cond_fre*cond_fre) + CJ*(cond_fre*cond_fre*cond_fre*cond_fre))/(10*(1+CTCOR*temp+CPCOR*pres));
		}
		return Cond;
	}
	/**
	 * For SBE 19 the voltage count is turned into a temperature term through the PTEMPA
	 * polynomial. That term removes the zero offset (PTCA), scales the span (PTCB) and feeds the
	 * final PA polynomial.
	 */
	public double Cali_Pres(double v_count, double p_count)
	{
		// A count of 13107 gives exactly 1.0.
		double pres_volt_01 = v_count/13107.0;
		double pres_temp_peri = PTEMPA0+PTEMPA1*pres_volt_01+PTEMPA2*pres_volt_01*pres_volt_01;
		// pressure count with the temperature dependent zero removed
		double pres_zero_peri = p_count - PTCA0 - PTCA1*pres_temp_peri - PTCA2*pres_temp_peri*pres_temp_peri;
		// When pres_temp_peri is 0, this reduces to PTCB0·zero/PTCB0, which is just the
		// zero-corrected count.
		double pres_vari_per = PTCB0*pres_zero_peri/(PTCB0 + PTCB1*pres_temp_peri + PTCB2*pres_temp_peri*pres_temp_peri);
		double Pres = PA0 + PA1*pres_vari_per + PA2*pres_vari_per*pres_vari_per;
		// The SBE 25's pressure terms are the A0..A2 read into TA0..TA2, applied to the raw count.
		if(CTD_number==25) Pres = TA0 + TA1*p_count + TA2*p_count*p_count;
		// The 14.7 is subtracted for both models.
		return Pres - 14.7;
	}
	
	/**
	 * Computes practical salinity with the UNESCO formula from conductivity, temperature and
	 * pressure. It returns 0 for non-positive conductivity and −99 when the temperature correction
	 * kp is not positive.
	 */
	public double Cali_Sali(double conductivity, double T, double P)
	{
	    // Conductivity - P Calibration Coefficients
	    double K_C31 = 2.07e-05, K_C32 = -6.37e-10, K_C33 = 3.989e-15;

	    // UNESCO Temperature Calibration Coefficients
	    double K_D1  = 3.426e-02, K_D2 = 4.464e-04;
	    double K_D3  = 4.215e-01, K_D4 = -3.107e-03;

	    // UNESCO Conductivity Ratio Calibration Coefficients
	    double K_UC0 = 0.6766097, K_UC1 = 0.0200564;
	    double K_UC2 = 0.0001104259, K_UC3 =  -6.9698e-07;
	    double K_UC4 =  1.0031e-09;
	    
	    // Salinity Coefficients
	    double[] a = new double[6];
	    a[0] = 0.008;
	    a[1] = -0.1692;
	    a[2] = 25.3851;
	    a[3] = 14.0941;
	    a[4] = -7.0261;
	    a[5] = 2.7081;

	    // Salinity Coefficients - temperature correction
	    double[] b = new double[6];
	    b[0] = 0.0005;
	    b[1] = -0.0056;
	    b[2] = -0.0066;
	    b[3] = -0.0375;
	    b[4] = 0.0636;
	    b[5] = -0.0144;

	    // Conductivity Ratio C/C35 and pressure compensation
	    double Rt = 0.0, Rp = 0.0;

	    // This division by 10 and the later ×10 cancel, so R is simply the given conductivity /
	    // 42.914; an input of 42.914 gives R = 1.
	    conductivity = conductivity/10.;
	    T = T * 1.00024;
	    // A conductivity of zero or below returns 0 before any ratio is formed.
	    if (conductivity <= 0) return 0.0;

	    // Calculate R, C/C35 where C35=42.914, conductivity of standard seawater
	    double R = (conductivity * 10.0) / 42.914;

	    // Temperature Polynomial Calculation
	    double Dp = 1.0 + K_D1 * T + K_D2 * T * T + K_D3 * R + K_D4 * R * T;

	    // Calculate pressure compensation for conductivity
	    if (Dp > 0.0) Rp = 1.0 + ((P * K_C33 + K_C32) * P + K_C31) * P / Dp;

	    // UNESCO: RT = C(S,T,P) / C(35,15(IPTS-68),0)
	    double Ut = Rp * ((((T * K_UC4 + K_UC3) * T + K_UC2) * T + K_UC1) * T + K_UC0);
	    // If Dp is not above 0, Rp stays 0, so Ut is 0 and Rt keeps 0 and is then clamped by the
	    // next line.
	    if (Ut > 0.0) Rt = R / Ut;

	    // Rt is clamped to a small positive value so that Math.pow below never sees a zero or
	    // negative base.
	    if (Rt <= 0.0) Rt = 0.000001;

	    double x = 0.0, xx = 0.0, rx;
	    // Sums powers of Rt in half steps, from Rt^0 to Rt^2.5, with the a and b coefficients.
	    for (int i = 0; i < 6; i++) {
	        rx = Math.pow(Rt, i / 2.0);
	        x  += a[i] * rx;
	        xx += b[i] * rx;
	    }

	    // With Rt = 1 and a scaled T of 15, rT is 0 and the result is the sum of a, which is 35.0.
	    double rT = T - 15.0;
	    double kp = 1.0 + 0.0162 * rT;
	    // kp is at or below 0 only when the scaled T is at or below about −46.7 (15 − 1/0.0162).
	    if (kp > 0.0) {
	        return x + rT * xx / kp;
	    }
	    return -99.0;
	}
}
